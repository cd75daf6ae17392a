/*
 * Downloads an update APK into an app folder on storage, shows progress in one status-bar
 * notification, and offers install or retry from that notification. A single shared instance holds
 * the running download handle, the busy flag and the last byte counts, so download, stop and
 * isDownloading all act on the same state. download deletes the old file and shows a starting
 * notice. The library callbacks then redraw the progress view on each tick. At the end they swap
 * in either a done notice that starts InstallAppService or a failure notice that restarts
 * UpdateService with the same URL. Free storage is checked both while loading and when a failure
 * is classified.
 */
package com.dalrirel.android.overseasshopping.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RemoteViews;

import com.avos.avospush.notification.NotificationCompat;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 更新工具类
 */
public class UpdateManager {
    /**
     * Created lazily by getInstance on the first call only, so the context passed on that first
     * call is the one kept for every later use.
     */
    private static UpdateManager mUpdateManager;
    private String mFileName = "";
    /**
     * Progress notification built once in initNotification and reused; each onLoading tick edits
     * its remote views and posts it again.
     */
    private Notification mNotification;
    private NotificationManager notificationManager;
    private Context mContext;

    private final String TAG = "UpdateManager";//打印日志用的

    private String DEFAULT_FILE_NAME = "overseasshopping.apk";
    private String DOWNLOAD_DONE_FILE_NAME = "overseasshopping.apk";

    private String basePath = "";


    private HttpHandler mHandler;
    private final int PROGRESS_ID = 0;
    /**
     * The starting, progress, failure and done notifications all use this id, so each post
     * replaces the previous one instead of stacking.
     */
    public final int NOTIFICATION_ID = 0x00002915;
    public final int REQUEST_CODE = 0x00002911;

    private String mPackageName = "";

    public static final int ERROR_CODE_NETWORK_ERROR = 0x00001111;//网络错误
    public static final int ERROR_CODE_CARD_FULL = 0x00009999;//存储卡空间不足
    public static final int ERROR_CODE_UNKNOW = 0x00001000;//未知错误


    /**
     * Last total and downloaded byte counts reported by onLoading. onFailure reads apkCount for
     * its space check, and it stays 0 if no progress arrived, so that check then passes.
     */
    private long apkCount = 0;
    private long apkCurrent = 0;

    /**
     * Busy flag. It is set before a download starts and cleared before the listener's onSuccess or
     * onFailure runs, or when a tick finds too little space. download refuses to start while it is
     * true.
     */
    private boolean  mIsUpdating=false;

    private UpdateManager(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();
        // mFileName starts empty, so this resolves to DEFAULT_FILE_NAME.
        mFileName = ensureFileName(mFileName);
        initNotification();
    }

    public static UpdateManager getInstance(Context context) {
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(context);
        }
        return mUpdateManager;
    }

    /**
     * 设置下载到本地的文件名 default = overseasshopping.apk
     *
     * @param file
     */
    public void setFileName(String file) {
        mFileName = ensureFileName(file);
    }

    /**
     * Null or empty input falls back to DEFAULT_FILE_NAME, so getFilePath always ends in a file
     * name.
     */
    private String ensureFileName(String fileName) {
        return (fileName == null || fileName.isEmpty()) ? DEFAULT_FILE_NAME : fileName;
    }

    /**
     * 安装指定路径的Apk
     */
    public void install(String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // String.valueOf turns a null argument into the path "null" instead of throwing at this
        // point.
        intent.setDataAndType(Uri.fromFile(new File(String.valueOf(file))), "application/vnd.android.package-archive");
        // The stored context can be a service, which cannot start an activity unless a new task is
        // requested.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 更新(带下载功能)
     */
    public void download(final String url, final IDownload onDownload) {
        // A second call while a download runs is dropped without calling its listener.
        if(mIsUpdating)
        {
            Log.d(TAG,"正在更新");
            return;
        }
        mIsUpdating=true;

        Log.d(TAG, " start download");
        FinalHttp fh = new FinalHttp();
        // The target is removed first so the new download does not mix with an older file at the
        // same path.
        deleteApk(getFilePath());
        // 60-second timeout and up to 10 retries of request execution.
        fh.configTimeout(60 * 1000);
        fh.configRequestExecutionRetryCount(10);

        //显示一个正在启动的通知
        notificationManager.notify(NOTIFICATION_ID, createStartingNotification());


        // The handle is kept so stop and the space check in onLoading can abort the transfer.
        mHandler=fh.download(url, getFilePath(), true, new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                // The flag is cleared before the listener runs, so a listener that ends
                // UpdateService sees no running download. The done notice reads getFilePath again,
                // so a name set during the download is what the install tap receives.
                mIsUpdating=false;
                //下载完成，显示可以提示下载完成，点击安装。
                notificationManager.notify(NOTIFICATION_ID, createDownloadDoneNotification(getFilePath(), "下载成功，点击安装"));
                onDownload.onSuccess(file);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, "ErrorNo" + errorNo + " strMsg " + strMsg + " ");
                t.printStackTrace();
                // Classification order is space first, then connectivity, else unknown. For
                // example, with apkCount 20,000,000 and 5,000,000 free bytes, the card-full text
                // is shown even if the network is also down.
                int errorCode = UpdateManager.ERROR_CODE_UNKNOW;
                //1.判断磁盘空间是否足够
                if (!isEnoughMem(apkCount)) {
                    errorCode = UpdateManager.ERROR_CODE_CARD_FULL;
                } else if (!Util.isNetworkAvailable(mContext)) {
                    errorCode = UpdateManager.ERROR_CODE_NETWORK_ERROR;
                }
                notificationManager.notify(NOTIFICATION_ID, createFailureNotification(url, parseErrorCode(errorCode)));

                mIsUpdating=false;
                onDownload.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onLoading(long count, long current) {
                apkCount = count;
                apkCurrent = current;
                mIsUpdating=true;//标志为正在更新
                //1.判断磁盘空间是否足够
                if (!isEnoughMem(count)) {
                    // Aborts once the whole file size exceeds free space. The check runs on every
                    // tick, not once at the start.
                    mHandler.stop();
                    mIsUpdating=false;
                    notificationManager.notify(NOTIFICATION_ID, createFailureNotification(url, parseErrorCode(ERROR_CODE_CARD_FULL)));
                } else {
                    // Byte counts are cast to int because the progress bar takes int max and
                    // progress values.
                    mNotification.contentView.setProgressBar(R.id.notification_progressbar, (int) count, (int) current, false);  //设置进度条
                    // Integer percentage: current 5,242,880 of count 20,971,520 gives 524,288,000
                    // / 20,971,520 = 25.
                    long rate = current * 100 / count;//百分比
                    Log.d(TAG, " count " + count + " current " + current);
                    mNotification.contentView.setTextViewText(R.id.notification_title, Util.getString(mContext, R.string.download_notification_title));
                    mNotification.contentView.setTextViewText(R.id.notification_progress_tv, "当前进度:" + rate + "%");
                    notificationManager.notify(NOTIFICATION_ID, mNotification);

                    // The listener only hears about ticks that passed the space check.
                    onDownload.onLoading(count, current);
                }
            };
        });
    }

    /**
     * Callbacks the manager forwards after it has updated its own notification and busy flag.
     */
    public interface IDownload {
        public void onSuccess(File file);
        public void onFailure(Throwable t, int errorNo, String strMsg);
        public void onLoading(long count, long current);
    }




    /**
     * 判断sd卡是否存在
     *
     * @return
     */
    public static boolean hasSdcard() {
        // Only the fully mounted state counts, so read-only or absent media returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDownloading(){
        return mIsUpdating;
    }


    /**
     * Maps an ERROR_CODE_* value to the text shown in the failure notice. ERROR_CODE_UNKNOW and
     * any unmatched code share the same message.
     */
    private String parseErrorCode(int errorCode) {
        StringBuilder msg = new StringBuilder();
        switch (errorCode) {
            case ERROR_CODE_NETWORK_ERROR://网络错误
                msg.append("更新失败:网络错误,请连接网络后点击重试。");
                break;
            case ERROR_CODE_CARD_FULL:
                msg.append("更新失败:手机内存已满,请清理内存后点击重试。");
                break;
            case ERROR_CODE_UNKNOW://未知错误
                msg.append("更新失败:网络不稳定");
                break;
            default:
                msg.append("更新失败:网络不稳定");
                break;

        }
        return msg.toString();
    }

    public String getBasePath() {
        // Computed once and cached, so later changes in storage state do not move the folder.
        if (basePath == null || basePath.isEmpty()) {
            if (hasSdcard()) {
                basePath = Environment.getExternalStorageDirectory().getPath() + "/overseasshopping_download/";
            } else {
                // Without mounted external storage, the folder path starts at the filesystem root.
                basePath = "/overseasshopping_download/";
            }
            // Uses mkdir, so only the last path segment is created.
            createPath(basePath);
        }
        return basePath;
    }

    //取默认文件地址
    public String getFilePath() {
        Log.d(TAG, " FilePath " + getBasePath() + mFileName);
        // For example, the external storage path plus "/overseasshopping_download/" plus the
        // default name gives ".../overseasshopping_download/overseasshopping.apk".
        return getBasePath() + mFileName;
    }

    /**
     * 根据指定的文件名来获取路径
     *
     * @param fileName
     * @return
     */
    public String getFilePath(String fileName) {
        return getBasePath() + fileName;
    }

    public static void createPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }


    /**
     * Each step is guarded for null, and any exception is printed and swallowed, so calling it
     * with no download ever started does nothing.
     */
    public void stop() {
        try {
            if (mHandler != null) {
                mHandler.stop();
            }
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteApk(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 取消进度条
     */
    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }


    /**
     * Also fetches notificationManager, so it must run before any notify call; the constructor
     * calls it last for that reason.
     */
    private void initNotification() {
        int iconId = R.drawable.ic_launcher;
        mNotification = new Notification();
        mNotification.icon = iconId;
        mNotification.contentView = new RemoteViews(mPackageName, R.layout.download_notification);
        mNotification.contentView.setProgressBar(R.id.notification_progressbar, 100, 0, false);  //设置进度条 默认为0
        mNotification.contentView.setTextViewText(R.id.notification_progress_tv, "当前进度:0%");

        notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);

    }

    /**
     * Tapping starts UpdateService with the same URL, which retries the download, and auto-cancel
     * removes the notice on tap.
     */
    private Notification createFailureNotification(String url, String msg) {
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra(UpdateService.P_DOWNLOAD_URL, url);
        PendingIntent pIntent = PendingIntent.getService(mContext, genRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setTicker("更新出错")
                .setContent(new RemoteViews(mPackageName, R.layout.download_notification_fail))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent);
        Notification n = mBuilder.build();
        n.contentView.setTextViewText(R.id.notification_title, msg);
        return n;
    }

    /**
     * No content intent is set, so tapping only dismisses it.
     */
    private Notification createStartingNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setTicker("正在启动下载")
                .setContent(new RemoteViews(mPackageName, R.layout.download_notification_fail))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        Notification n = mBuilder.build();
        n.contentView.setTextViewText(R.id.notification_title, "正在启动下载");
        return n;
    }

    /**
     * Not auto-cancelled, so the notice stays after the tap. The tap starts InstallAppService with
     * the saved file path under the key "download_url".
     */
    private Notification createDownloadDoneNotification(String filePath, String msg) {
        Log.d(TAG, "创建下载完成提示， 等待跳转到安装地址 ");
        Intent intent = new Intent(mContext, InstallAppService.class);
        intent.putExtra("download_url", filePath);
        PendingIntent pIntent = PendingIntent.getService(mContext, genRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setTicker("下载完成")
                .setContent(new RemoteViews(mPackageName, R.layout.download_notification_fail))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent);
        Notification n = mBuilder.build();
        n.contentView.setTextViewText(R.id.notification_title, msg);
        return n;
    }

    /**
     * Random code in 0 to 99,999,999 so each PendingIntent usually gets its own slot; with
     * FLAG_UPDATE_CURRENT, a repeated code would overwrite the extras of the earlier intent.
     */
    private int genRequestCode() {
        int requestCode = (int) (Math.random() * 100000000);
        Log.d(TAG, " requestCode " + requestCode);
        return requestCode;
    }

    /**
     * 判断存储卡剩余空间
     *
     * @param size 建议存储的大小
     * @return true 可以存储 flase空间不足
     */
    private boolean isEnoughMem(long size) {
        // 取得sdcard文件路径
        Log.d(TAG, "isEnoughMem " + size);
        // Free space is measured on the external storage root directory.
        File path = Environment.getExternalStorageDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // 注意这里使用Byte单位 1024Byte = 1KB 1024KB = 1M
        long memSize = availableBlocks * blockSize;
        Log.d(TAG, " memSize " + memSize);
        // Free bytes are available blocks times block size. For example, 10,000 blocks of 4096
        // bytes give 40,960,000 bytes, so a 20,000,000-byte APK passes.
        return memSize >= size ? true : false;
    }
}
