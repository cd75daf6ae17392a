/*
 * Holds the app's constants: server, version-check and app credential values for a production and
 * a development environment, SharedPreferences file and key names, request parameter keys and
 * values, and Chinese display strings. The four getters each pass a production/development pair
 * through getValue, which picks one of them, so the environment is chosen in that single method.
 */
package com.dalrirel.android.overseasshopping.util;

public class AppConfig {

    /**
     * Hosts end in "/", so ImageHelper.getFullUrl can append a relative path directly.
     */
    private static final String PRO_HOST = "http://shop.example/";
    private static final String PRE_HOST = "http://shop-dev.example/";

    private static final String PRO_VERSION_HOST = "http://msg.example/";  //正式
    private static final String DEV_VERSION_HOST = "http://msg-dev.example/"; //开发

    private static final String PRO_APP_ID = "YOUR_PRO_APP_ID";//正式
    private static final String DEV_APP_ID = "YOUR_DEV_APP_ID";//开发


    private static final String PRO_APP_KEY = "YOUR_PRO_APP_KEY";//正式
    private static final String DEV_APP_KEY = "YOUR_DEV_APP_KEY";//开发


    public static final String WRAN_NETWORK_ERROR = "网络错误";
    /**
     * SharedPreferencesNAME names the preferences file; the other SharedPreferences*Key values are
     * keys inside it.
     */
    public static final String SharedPreferencesNAME = "userSharedPreferences";
    public static final String SharedPreferencesTokenKey = "Authorization";
    public static final String SharedPreferencesNameKey = "SharedPreferencesNameKey";
    public static final String SharedPreferencesStoreIdKey = "SharedPreferencesStoreIdKey";
    public static final String SharedPreferencesUserIdKey = "SharedPreferencesUserIdKey";
    public static final String SharedPreferencesHasLaunchKey = "SharedPreferencesHasLaunchKey";
    public static final String VALUE_SOLD_OUT = "1";
    public static final String VALUE_SHOW_AVAILABE_SUCCESS = "1";
    public static final String KEY_SHOW_AVAILABE = "show_unavailable";
    public static final String KEY_STORE_ID = "q[stores_id_eq]";
    public static final String KEY_AVAILABLE_ON = "q[s]";
    public static final String KEY_SALE_STATE = "q[available_on_null]";
    public static final String VALUE_AVAILABLE_ON_DESC = "available_on+desc";
    public static final String STRING_MATERIAL = "材质";
    public static final String STRING_AREA = "产地";
    public static final String STRING_REACHTIME = "送达时间";
    public static final int VALUE_WRONG_TAG = -100;
    public static final long STARTDELAYTIME = 3000;

    /**
     * Returns PRO_HOST, because getValue returns its first argument.
     */
    public static String getHost() {
        return getValue(PRO_HOST, PRE_HOST);
    }

    public static String getAppId() {
        return getValue(PRO_APP_ID, DEV_APP_ID);
    }

    public static String getAppKey() {
        return getValue(PRO_APP_KEY, DEV_APP_KEY);
    }

    public static String getVersionHost() {
        return getValue(PRO_VERSION_HOST, DEV_VERSION_HOST);
    }

    // 始终使用正式环境
    private static String getValue(String pro, String dev) {
        // All four getters route through here, so returning dev instead would switch host, version
        // host, app id and app key together.
        return pro;
    }
}
