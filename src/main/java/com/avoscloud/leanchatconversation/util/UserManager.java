/*
 * Reads and writes the user's token, name, user id and store id in one private SharedPreferences
 * file named by AppConfig. Each call fetches the preferences through the stored context, so no
 * values are cached in this class. Writes use commit, which saves synchronously.
 * CloudInit.getmUserManager hands out one shared instance.
 */
package com.avoscloud.leanchatconversation.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;

/**
 * 公共内存部分
 * AccountManager
 * L3 - UserManager
 */
public class UserManager {

    private Context mContext;


    private CookieManager mCookieManager;

    public UserManager(Context context) {
        mCookieManager = new CookieManager();
        // The context is held for the life of the instance and used by every accessor.
        this.mContext = context;
    }

    /**
     * 获取到 token
     *
     * @return string token
     */
    public String getToken() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        // Read under the key "Authorization"; an empty string means no token is stored.
        String token = sharedPref.getString(AppConfig.SharedPreferencesTokenKey, "");
        return token;
    }

    public void saveUserName(String name) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(AppConfig.SharedPreferencesNameKey, name);
        // commit blocks until the value is written, and its boolean result is discarded.
        editor.commit();
    }

    public String getUserName() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        String name = sharedPref.getString(AppConfig.SharedPreferencesNameKey, "");
        return name;
    }

    public void saveUserId(int id) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(AppConfig.SharedPreferencesUserIdKey, id);
        editor.commit();
    }

    public int getUserId() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        // Returns -100 (AppConfig.VALUE_WRONG_TAG) when no id was saved. This int id is separate
        // from the String held in CloudInit.USERID.
        int id = sharedPref.getInt(AppConfig.SharedPreferencesUserIdKey, AppConfig.VALUE_WRONG_TAG);
        return id;
    }

    public void saveStoreId(int id) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(AppConfig.SharedPreferencesStoreIdKey, id);
        editor.commit();
    }

    public int getStoreId() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(AppConfig.SharedPreferencesNAME, Context.MODE_PRIVATE);
        // Also returns -100 when no store id was saved.
        int id = sharedPref.getInt(AppConfig.SharedPreferencesStoreIdKey, AppConfig.VALUE_WRONG_TAG);
        return id;
    }
}
