package com.dalrirel.android.overseasshopping.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public class MeasureBitmapUtil {

    /**
     * Writes bmp as a JPEG to path, creating or replacing the file.
     */
    public static void saveBitmap2file(Bitmap bmp, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Quality is 90 of 100. The file is JPEG whatever extension the path has.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, and nothing tells the caller.
            e.printStackTrace();
        }
    }
}
