package com.dalrirel.android.overseasshopping;

import android.app.Application;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.android.overseasshopping.util.UserManager;
import com.dalrirel.network.UtilVolley;

/**
 * The app: one UserManager and one UtilVolley for everything, the saved token put back on the
 * requests, fonts and image loaders ready before the first screen.
 */
public class BaseApplication extends Application {
    private static Context mContext;
    private static UtilVolley mUtilVolley;
    private static UserManager mUserManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so it can be held in a static
        // field.
        mContext = getApplicationContext();
        mUtilVolley = new UtilVolley(mContext);
        mUserManager = new UserManager(mContext);
        // Both helpers are set before autoLogin runs, so anything it reaches through the getters
        // exists.
        mUserManager.autoLogin();
        MeasureTextUtil.initTypeface(mContext);
        CloudInit.initImageLoader(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    public static UtilVolley getUtilVolley() {
        return mUtilVolley;
    }

    public static ImageLoader getVolleyImageLoader() {
        return mUtilVolley.getImageLoader();
    }

    public static UserManager getmUserManager() {
        return mUserManager;
    }

    /**
     * Opens the chat client for the saved user; a failure to start it goes to onFailed.
     */
    public static void initLeanCloud(CloudInit.OnClientOpen onClientOpen) {
        try {
            // The user id becomes the chat client id as a string, e.g. 42 gives "42".
            CloudInit.initCloud(mContext, mUtilVolley, String.valueOf(mUserManager.getUserId()),
                    mUserManager.getToken(), AppConfig.getHost(), AppConfig.getAppId(),
                    AppConfig.getAppKey(), onClientOpen);
        } catch (Exception e) {
            // Any failure to start reaches onFailed; the message passed on may be null.
            e.printStackTrace();
            onClientOpen.onFailed(e.getMessage());
        }
    }
}
