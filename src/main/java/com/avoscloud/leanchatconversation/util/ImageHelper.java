/*
 * Keeps one Volley ImageLoader and builds full image URLs, both drawn from state that CloudInit
 * stores.
 */
package com.avoscloud.leanchatconversation.util;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.dalrirel.network.UtilVolley;
import com.dalrirel.utils.Util;

/**
 * 用于大量使用图片 　
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static ImageLoader imageLoader;

    public static void initImageCache(Context appContext) {
        // Runs once. CloudInit's UtilVolley is read directly, so it must already be set. If that
        // helper has no loader, a toast is shown and a fresh UtilVolley supplies one.
        if (imageLoader == null) {
            //CloudInit 初始化保证必须存在
            if (CloudInit.getUtilVolley().getImageLoader() == null) {
                Util.toast(appContext, "imageLoader为空");
                imageLoader = new UtilVolley(appContext).getImageLoader();
            } else {
                imageLoader = CloudInit.getUtilVolley().getImageLoader();
            }
        }
    }
    public static ImageLoader getImageLoader() {
        // Null until initImageCache has run.
        return imageLoader;
    }

    public static String getFullUrl(String url) {
        // Plain concatenation with no separator added; while the host is still empty, before
        // initCloud, the url comes back unchanged.
        return CloudInit.getHost() + url;
    }

}
