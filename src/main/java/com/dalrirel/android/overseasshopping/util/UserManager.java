/*
 * Keeps per-user settings in the private "userSharedPreferences" file: the launch flag, auth
 * token, user name, user id and store id, each under its own key. Saving, restoring and clearing
 * the token also update the Authorization header on BaseApplication's shared Volley helper so
 * later requests carry it. The current BuyerStore is held in memory only, per instance.
 */
package com.dalrirel.android.overseasshopping.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.BuyerStore;
import com.dalrirel.utils.Log;

import java.net.CookieManager;

/**
 * 用户配置项管理工具
 */
public class UserManager {
    private CookieManager mCookieManager = new CookieManager();
    /**
     * Starts as an empty BuyerStore, and the setter rejects null, so getmBuyerStore never returns
     * null.
     */
    private BuyerStore mBuyerStore = new BuyerStore();

    private Context mContext;
    public UserManager(Context context){
        mContext = context;
    }
    public BuyerStore getmBuyerStore() {
        return mBuyerStore;
    }

    public void setmBuyerStore(BuyerStore mBuyerStore) {
        // On null the previous store is kept and only a log line is written.
        if (null != mBuyerStore) {
            this.mBuyerStore = mBuyerStore;
        }else{
            Log.i("UserManager","数据异常");
        }
    }

    public void saveLaunchState(boolean isLaunched){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SharedPreferencesHasLaunchKey", isLaunched);
        // commit writes synchronously before returning; every saver here uses it.
        editor.commit();
    }

    public boolean checkHasLaunch(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        // False until saveLaunchState(true) has been stored.
        return sharedPreferences.getBoolean("SharedPreferencesHasLaunchKey", false);
    }

    public void saveCookie(String autoKey){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Authorization", autoKey);
        editor.commit();
        // The header is set right after saving, so requests in this session use the new token
        // without calling autoLogin.
        BaseApplication.getUtilVolley().addHeader("Authorization", autoKey);
    }


    public String getToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        // Returns an empty string when no token has been saved or after cleanCookie.
        return sharedPreferences.getString("Authorization", "");
    }
    public void saveUserName(String name){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SharedPreferencesNameKey", name);
        editor.commit();
    }

    public String getUserName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("SharedPreferencesNameKey", "");
        Log.i("LoginActivity",name);
        return name;
    }
    public void saveUserId(int userId){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SharedPreferencesUserIdKey", userId);
        editor.commit();
    }
    public int getUserId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        // Returns AppConfig.VALUE_WRONG_TAG when no id has been saved, so callers compare against
        // that value.
        return sharedPreferences.getInt("SharedPreferencesUserIdKey", AppConfig.VALUE_WRONG_TAG);
    }
    public void saveStoreId(int storeId){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SharedPreferencesStoreIdKey", storeId);
        editor.commit();
    }
    public int getStoreId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        // Same VALUE_WRONG_TAG default as getUserId when no store id is saved.
        return sharedPreferences.getInt("SharedPreferencesStoreIdKey", AppConfig.VALUE_WRONG_TAG);
    }

    /**
     * Copies the saved token into the request header, or an empty string when none is saved; any
     * exception is ignored.
     */
    public void autoLogin(){
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("userSharedPreferences",Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("Authorization", "");
            BaseApplication.getUtilVolley().addHeader("Authorization", token);
        }catch (Exception e){

        }
    }

    public void cleanCookie(){
        SharedPreferences sp = mContext.getSharedPreferences("userSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("Authorization");
        editor.commit();
        // The header is reset as well as the stored key, so the current session stops sending the
        // old token.
        BaseApplication.getUtilVolley().addHeader("Authorization", "");
    }
}
