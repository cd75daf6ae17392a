package com.extra.utils;

import android.content.Context;

/**
 * Screen sizes and dp/px conversions, all in whole pixels.
 */
public class MeasureUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before the int cast rounds to nearest for non-negative values: 11dp at
        // density 1.5 is 16.5, which gives 17.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The given fraction of the screen width, e.g. 0.25f for a quarter.
     */
    public static int getSpecifiedDistance(Context context, float fraction) {
        // Truncated: a quarter of 1082 pixels is 270.5, which gives 270.
        return (int) (getScreenWidth(context) * fraction);
    }
}
