/*
 * Runs an update download in the background. Each start command with a URL is handed to the shared
 * UpdateManager unless a download is already running, and the service stops itself when the
 * download succeeds or fails. UpdateManager clears its busy flag before calling the listener, so
 * the onDestroy that follows stopSelf finds nothing running and leaves the done or failure notice
 * in place. Destroying the service mid-download instead stops the transfer and removes the notice.
 */
package com.dalrirel.android.overseasshopping.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.dalrirel.utils.Log;

import java.io.File;

/**
 * 版本更新服务，用于后台下载新版本
 */
public class UpdateService extends Service {
    private final String TAG = "UpdateService";

    /**
     * This key is read here and is also written by UpdateManager's failure notice, so a tap on
     * that notice retries the same URL.
     */
    public static final String P_DOWNLOAD_URL = "download_url";//下载路径参数名

    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String url = intent.getStringExtra(P_DOWNLOAD_URL);
            Log.d(TAG, " UpdateService start" + url);

            // A start command that arrives while a download runs is only logged.
            if (UpdateManager.getInstance(this).isDownloading()){
                Log.d(TAG, " 正在下载中");
            }else {
                UpdateManager.getInstance(this).download(url, new UpdateManager.IDownload() {
                    @Override
                    public void onSuccess(File file) {
                        //下载完成，显示可以提示下载完成，点击安装。
                        Toast.makeText(UpdateService.this, "下载成功", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "stop UpdateService");
                        UpdateService.this.stopSelf();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        UpdateService.this.stopSelf();
                    }

                    @Override
                    public void onLoading(long count, long current) {

                    }
                });
            }

        }
        // 被系统杀死后重启服务，并重新传入最后的Intent
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (UpdateManager.getInstance(this).isDownloading()){
            Log.d(TAG, "停止更新");
            UpdateManager.getInstance(this).stop();
        }
    }
}
