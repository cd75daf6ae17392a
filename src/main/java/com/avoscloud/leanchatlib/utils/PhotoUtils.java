package com.avoscloud.leanchatlib.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows pictures through the image loader that CloudInit sets up.
 */
public class PhotoUtils {
    /**
     * The local file when it exists, else the url (loaded in the background); neither leaves the
     * view as it is.
     */
    public static void displayImageCacheElseNetwork(ImageView imageView, String localPath, String url) {
        // A local path that no longer exists falls back to the url.
        if (localPath != null && new File(localPath).exists()) {
            ImageLoader.getInstance().displayImage("file://" + localPath, imageView);
        } else if (url != null) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }
}
