package com.dalrirel.android.overseasshopping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrirel.android.overseasshopping.mvp.model.Product;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of one publish or edit flow: the chosen photos (index 0 is the cover), the cover
 * bitmap and the product being edited (null for a new product).
 */
public class PhotoUploadHelper {
    /**
     * Longest side, in pixels, of a bitmap decoded by revitionImageSize.
     */
    private static final int MAX_SIDE = 1000;

    /**
     * These are static, so the data lives for the whole process and is shared by every screen of
     * the flow. clearData empties it between flows.
     */
    private static List<String> mImageSdUrl = new ArrayList<String>();
    private static List<Bitmap> mImageSdBmp = new ArrayList<Bitmap>();
    private static Bitmap mImageSdCoverBmp;
    private static Product mProductData;

    public static List<String> getImageSdUrl() {
        return mImageSdUrl;
    }

    public static List<Bitmap> getImageSdBmp() {
        return mImageSdBmp;
    }

    public static Bitmap getImageSdCoverBmp() {
        return mImageSdCoverBmp;
    }

    public static void setImageSdCoverBmp(Bitmap bitmap) {
        mImageSdCoverBmp = bitmap;
    }

    public static Product getProductData() {
        return mProductData;
    }

    public static void setProductData(Product product) {
        mProductData = product;
    }

    /**
     * Decodes a local image, halving its size until neither side is over MAX_SIDE.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, and no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        // Example: 4000x3000 needs sample 4 (1000x750). 2500x1200 also needs 4, since 2500/2 =
        // 1250 is still over. A file that is not an image leaves the sizes at -1, so sample stays
        // 1.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two, so doubling keeps the chosen
        // value exact.
        options.inSampleSize = sample;
        in = new FileInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    public static void clearData() {
        // The lists are emptied in place, so lists already handed out by the getters see the
        // change.
        mImageSdUrl.clear();
        mImageSdBmp.clear();
        mImageSdCoverBmp = null;
        mProductData = null;
    }
}
