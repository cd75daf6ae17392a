/*
 * Holds the Universal Image Loader singleton and sets it up once, with memory and disk caching as
 * the default display options and with debug logging. loadImage and displayImage rely on
 * initImageCache having run first.
 */
package com.dalrirel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageHelper {

	private static ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * init image from web UIL library
	 * @param appContext
	 */
	public static void initImageCache(Context appContext) {

		// These options become the defaults for every load or display call that passes no options
		// of its own.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).writeDebugLogs()
				.defaultDisplayImageOptions(defaultOptions).build();

		mImageLoader.init(config);
	}

	/**
	 * 	异步下载图片外部接口，不会直接装入imageView
	 * @param url
	 * @param listener
	 */
	public static void loadImage(String url, ImageLoadingListener listener) {
		mImageLoader.loadImage(url, listener);
	}

	public static void displayImage(String url, ImageView imageView) {
		// The image is fetched in the background and placed into the view, using the default
		// options from initImageCache.
		mImageLoader.displayImage(url, imageView);
	}

}
