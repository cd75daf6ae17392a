package com.dalrirel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Small static helpers: toasts, dialogs, strings, dates, network state and double-click guard.
 */
public class Util {

    private static final long DOUBLE_CLICK_TIME = 500;
    /**
     * -1 means no click yet; shared by every caller in the process, so a click on one view blocks
     * another inside the window.
     */
    private static long sLastClickTime = -1;

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Cuts a text longer than max characters to max, followed by "...".
     */
    public static String mSubString(String str, int max) {
        if (str == null || str.length() <= max) {
            return str;
        }
        return str.substring(0, max) + "...";
    }

    /**
     * Server time such as "2016-01-05T10:20:30.000+08:00" as "2016-01-05 10:20:30" (the server's
     * clock time, the zone part dropped). Shorter texts come back as they are.
     */
    public static String parseDateFromString(String serverDate) {
        if (serverDate == null || serverDate.length() < 19) {
            return serverDate;
        }
        // Index 10 is the 'T'; the date and time parts hold no other 'T' to replace.
        return serverDate.substring(0, 19).replace('T', ' ');
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // null when no network is active.
        return info != null && info.isConnected();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DOUBLE_CLICK_TIME);
    }

    /**
     * True when the last accepted click was less than ms ago; only accepted clicks restart the
     * window.
     */
    public static boolean isFastDoubleClick(long ms) {
        // elapsedRealtime ignores wall-clock changes, so setting the clock can't open or close the
        // window.
        long now = SystemClock.elapsedRealtime();
        // With 500 ms, clicks at 0, 300 and 600 ms give false, true, false: the 300 ms one doesn't
        // restart the window.
        if (sLastClickTime >= 0 && now - sLastClickTime < ms) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * One-button dialog.
     */
    public static void alert(Context context, String msg, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", ok).show();
    }

    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener ok,
                             DialogInterface.OnClickListener cancel) {
        // Default button texts.
        alert(context, title, msg, ok, "确定", cancel, "取消");
    }

    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener ok, String okText,
                             DialogInterface.OnClickListener cancel, String cancelText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel).show();
    }
}
