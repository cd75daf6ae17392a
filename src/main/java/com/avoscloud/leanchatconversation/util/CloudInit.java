/*
 * Starts the chat stack at login and closes it at logout, keeping the session in static fields.
 * initCloud loads fonts and the image loader, stores the Volley helper, token, user id, host and
 * app keys, and initializes AVOSCloud. It then calls initChatManager, which sets up the per-user
 * database, opens the IM client and installs a user-info adapter backed by CacheService. Other
 * classes read the stored values through the static getters, so initCloud must run before getHost,
 * getUtilVolley or getTOKEN return anything useful. logout takes the session down again and
 * reports through OnClientClose.
 */
package com.avoscloud.leanchatconversation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avoscloud.leanchatconversation.CloudSignFactory;
import com.avoscloud.leanchatconversation.activity.ChatRoomActivity;
import com.avoscloud.leanchatconversation.service.CacheService;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ChatManagerAdapter;
import com.avoscloud.leanchatlib.db.DBHelper;
import com.avoscloud.leanchatlib.model.UserInfo;
import com.dalrirel.network.UtilVolley;
import com.dalrirel.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

/**
 * 初始化 avoscloud，chatmanager，imloader等
 */
public class CloudInit {
    public final static String TAG = "CloudInit";
    /**
     * Read only inside initCloud, so setIsDebug must be called before initCloud to affect
     * ChatManager and AVOSCloud logging.
     */
    private static boolean mIsDebug = true;
    /**
     * Starts as an empty string, while USERID starts null; setToken and setTOKEN both write this
     * field.
     */
    public static String TOKEN = "";
    public static String USERID;
    private static String mHost = "";
    private static String mAppKey = "";
    private static String mAppId = "";
    private static UtilVolley mUtilVolley;
    public static UserManager mUserManager;

    /**
     * 在 {@link CloudInit#initCloud(Context, UtilVolley, String, String, String, String, String, OnClientOpen)} 设置后才会有值
     *
     * @return token
     */
    public static String getTOKEN() {
        return TOKEN;
    }

    public static void setTOKEN(String TOKEN) {
        CloudInit.TOKEN = TOKEN;
    }


    public static UtilVolley getUtilVolley() {
        return mUtilVolley;
    }

    public static void setUtilVolley(UtilVolley mUtilVolley) {
        CloudInit.mUtilVolley = mUtilVolley;
    }

    /**
     * An instance method writing a static field: the value is shared by every instance and takes
     * effect on the next initCloud.
     */
    public void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public boolean isIsDebug() {
        return mIsDebug;
    }

    /**
     * Empty string until initCloud stores the host; ImageHelper.getFullUrl prefixes relative URLs
     * with it.
     */
    public static String getHost() {
        return mHost;
    }

    /**
     * Avoscloud的包含的一些初始化
     *
     * @param context
     * @param utilVolley               UtilVolley　主要为了volley 的一些初始化工作
     * @param userId                   用户ID
     * @param token                    token
     * @param AppHost                  主机地址   仅供 util 使用
     * @param workIdAppid              Appid
     * @param workIdAppkey             Appkey
     * @param onClientIMAVOSCloudOpend 登陆 Listener
     */
    public static void initCloud(Context context, UtilVolley utilVolley
            , final String userId, String token
            , String AppHost, String workIdAppid, String workIdAppkey
            , final OnClientOpen onClientIMAVOSCloudOpend) {

        Log.d(TAG, " initCloud userId = " + userId);
        // 初始化字体
        MeasureTextUtil.initTypeface(context);
        // 初始化 ImageLoad 的配置
        initImageLoader(context);
        // ChatManager 初始化
        ChatManager.setDebugEnabled(mIsDebug);
        AVOSCloud.setDebugLogEnabled(mIsDebug);

        // Registers the token as a request header on the helper, named by the same constant that
        // keys the token in SharedPreferences.
        utilVolley.addHeader(AppConfig.SharedPreferencesTokenKey, token);

        //初始化一些内容 如 utilVolley token userid host key
        setUtilVolley(utilVolley);
        // mUtilVolley, stored just above, is what the signature factory below is built from, so
        // that assignment must come first.
        setToken(token);
        setUserId(userId);
        mHost = AppHost;
        mAppId = workIdAppid;
        mAppKey = workIdAppkey;

        //初始化 utils
        Utils utils = new Utils();
        utils.initUtil(context);

        // AVInstallation 使用推送远程的东西
        AVOSCloud.initialize(context, mAppId, mAppKey);
        // 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
        AVOSCloud.setNetworkTimeout(5 * 60 * 1000);
        // Depends on AVOSCloud.initialize above; the save runs in the background and its result is
        // not checked here.
        AVInstallation.getCurrentInstallation().saveInBackground();

        //SignatureFactory 用来计算在连接、登录时的签名
        //必须在 AVIMClient 其他方法之前被调用
        if (token != null)
            AVIMClient.setSignatureFactory(new CloudSignFactory(mUtilVolley));

        // Runs last, after the signature factory is in place; with a null token no factory is set
        // before the client opens.
        initChatManager(ChatManager.getInstance(), context, userId, onClientIMAVOSCloudOpend);
    }

    /**
     * * ChatManager的包含的一些初始化
     * * 1. 数据库化
     * * 2. im avoscloud 登录
     * *
     *
     * @param chatManager                    ChatManager
     * @param context                        context
     * @param userId                         用户ID
     * @param onClientIMAVOSCloudOpenListeer 登陆 Listener
     */
    private static void initChatManager(ChatManager chatManager, Context context
            , final String userId, final OnClientOpen onClientIMAVOSCloudOpenListeer) {

        //先初始化 chatManager
        chatManager.init(context);

        //数据库 dbHealper 生成目录和数据库
        if (userId != null) {
            // With a null userId neither the database nor the IM client is set up and the listener
            // is never called, but the adapter below is still installed.
            chatManager.setupDatabaseWithSelfId(userId, true);
            chatManager.openClientWithSelfId(userId, new AVIMClientCallback() {
                // A failed open goes to onFailed; only an open client registers the user and is
                // reported as opened.
                @Override
                public void done(AVIMClient avimClient, AVException e) {
                    if (e != null) {
                        if (null != onClientIMAVOSCloudOpenListeer) {
                            onClientIMAVOSCloudOpenListeer.onFailed(e.getMessage());
                        }
                        return;
                    }
                    // Caches a bare AVUser that carries only the object id of the logged-in user.
                    AVUser avUser = new AVUser();
                    avUser.setObjectId(userId);
                    CacheService.registerUser(avUser);
                    if (null != onClientIMAVOSCloudOpenListeer) {
                        onClientIMAVOSCloudOpenListeer.onClientOpened();
                    }
                }
            });
        }
        // 设置 ChatManager adapter
        if (chatManager.getChatManagerAdapter() == null) {
            // Installed only when no adapter exists yet, so a repeated initCloud keeps the first
            // adapter.
            chatManager.setChatManagerAdapter(new ChatManagerAdapter() {
                @Override
                public UserInfo getUserInfoById(String userId) {
                    // A user missing from CacheService falls back to the id as name with no
                    // avatar: id "42" yields username "42" and a null avatar URL.
                    AVUser user = CacheService.lookupUser(userId);
                    UserInfo userInfo = new UserInfo();
                    if (user == null) {
                        userInfo.setUsername(userId);
                        userInfo.setAvatarUrl(null);
                        return userInfo;
                    } else {
                        userInfo.setUsername(user.getUsername());
                        userInfo.setAvatarUrl(user.getString("avatar"));
                        return userInfo;
                    }

                }

                @Override
                public void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception {
                    // Any exception from CacheService propagates to the caller in ChatManager.
                    CacheService.cacheUsers(userIds);
                }

                @Override
                public void shouldShowNotification(Context context, String selfId, AVIMConversation avimConversation, AVIMTypedMessage avimTypedMessage) {
                    //强势不提示
                    Intent intent = new Intent();
                    // Every incoming message ends in this broadcast, whatever the conversation or
                    // selfId; no notification is built here.
                    intent.setAction("com.chat.receiveMessage");
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * 链接到服务器
     *
     * @param context   codeContext
     * @param otherId   对方的Id
     * @param productId 商品Id
     * @param isBuyer   是否为买家
     */
    public static void connectToChatServer(Context context, String otherId, String productId, boolean isBuyer) {
        // The context must be an Activity; any other Context fails the cast.
        ChatRoomActivity.chatByUserId((Activity) context, otherId, productId, isBuyer);
    }

    /**
     * 退出生命科学云的登录操作 LeanChat SDK
     * 先关闭 DBHelper 数据连接
     * 再退出 AVUser 用户
     * 最后 closeWithCallback 聊天
     */
    public static void logout(final OnClientClose onClientClose) {
        // An exception from any synchronous step skips the remaining steps and is reported through
        // onFailed with its message. The close result itself arrives later through the callback.
        // onClientClose is called without a null check, so it must be non-null.
        try {
            DBHelper.getCurrentUserInstance().closeHelper();
            AVUser.logOut();
            ChatManager.getInstance().closeWithCallback(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVException e) {
                    if (e == null) {
                        onClientClose.onClosed();
                    } else {
                        onClientClose.onFailed(e.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            onClientClose.onFailed(ex.getMessage());
        }
    }

    /**
     * 关闭生命科学云服务器的链接
     */
    public interface OnClientClose {
        void onClosed();

        void onFailed(String message);
    }

    /**
     * 开启im 生命科学云的链接
     */
    public interface OnClientOpen {
        void onClientOpened();

        void onFailed(String message);
    }

    /**
     * Same effect as setTOKEN; it does not change the header that initCloud already added to
     * mUtilVolley.
     */
    public static void setToken(String token) {
        CloudInit.TOKEN = token;
    }

    /**
     * Holds the id in memory only; UserManager keeps its own int id in SharedPreferences.
     */
    public static void setUserId(String userId) {
        CloudInit.USERID = userId;
    }

    public static String getUserId() {
        return USERID;
    }

    public static void initImageLoader(Context mContext) {
        // Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), the newest request first
        // (LIFO), and only one decoded size per image kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);// 类比于 Glide 初始化
    }

    /**
     * 提取出来 userManager  保证创建一次
     *
     * @param context context
     * @return UserManager
     */
    public static UserManager getmUserManager(Context context) {
        // Created on the first call only; later calls return the same instance and ignore their
        // context.
        if (null == CloudInit.mUserManager) {
            CloudInit.mUserManager = new UserManager(context);
        }
        return CloudInit.mUserManager;
    }
}
