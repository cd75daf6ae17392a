/*
 * Gives shared access to the application's Volley ImageLoader and builds absolute URLs from
 * server-relative paths.
 */
package com.dalrirel.android.overseasshopping.util;

import com.android.volley.toolbox.ImageLoader;
import com.dalrirel.android.overseasshopping.BaseApplication;

public class ImageHelper {
	/**
	 * Read once, when the class is first loaded, and shared by every caller.
	 */
	private static ImageLoader imageLoader = BaseApplication.getUtilVolley().getImageLoader();
    public static ImageLoader getImageLoader(){
		return imageLoader;
	}

    public static String getFullUrl(String path){
        return AppConfig.getHost() + path;
    }


}
