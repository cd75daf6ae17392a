/*
 * Constants for the user SharedPreferences file: its name, the keys for token, user name, user id
 * and store id, and the fallback id. The token key doubles as the request header name that
 * CloudInit sets.
 */
package com.avoscloud.leanchatconversation.util;

public class AppConfig {
    /**
     * 对应的SharedPreferences NAME
     */
    public static final String SharedPreferencesNAME = "userSharedPreferences";

    /**
     * 获取用户名字时候的key
     */
    public static final String SharedPreferencesNameKey = "SharedPreferencesNameKey";

    /**
     * 获取用户id时候的key
     */
    public static final String SharedPreferencesUserIdKey = "SharedPreferencesUserIdKey";

    /**
     * 获取Token时候的 key
     */
    public static final String SharedPreferencesTokenKey = "Authorization";

    /**
     * 获取店铺id的时候 key
     */
    public static final String SharedPreferencesStoreIdKey = "SharedPreferencesStoreIdKey";


    /**
     * UserManager.getUserId and getStoreId return this when nothing was saved, so callers can tell
     * a missing id from a stored one.
     */
    public static final int VALUE_WRONG_TAG = -100;

}
