/*
 * Converts between dp and px using the display density of a context stored by init, and returns
 * the default display. init must run before any other call.
 */
package com.dalrirel.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DensityHelper {
    public static Context context = null;

    public static void init(Context cxt) {
        context = cxt;
    }

    public static float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率从 dp(异形) 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        float scale = getDensity();
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     *  主要是填充布局的时候，将 px 转成 dp ，保证按照不同的 density 进行适配
     */
    public static int px2dip(float pxValue) {
        final float scale = getDensity();
        // The same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, which truncates to
        // 3.
        return (int) (pxValue / scale + 0.5f);
    }
    
    public static Display getDisplay () {
    	   WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    	    Display display = wm.getDefaultDisplay();
    	    
    	    return display;
    }
}
