package com.dalrirel.android.overseasshopping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File checks and size limits for uploads.
 */
public class MeasureFileUtil {
    /**
     * 1 MB is 1,048,576 bytes. It is compared with both the file length and the compressed JPEG
     * size.
     */
    private static final long MAX_SIZE = 1024 * 1024;

    public static boolean isExists(String path) {
        return new File(path).exists();
    }

    /**
     * The picture at path if it is at most 1 MB; otherwise a JPEG copy beside it ("less1m_" before
     * the name), compressed until it fits. A file that is not a picture is given back as it is.
     */
    public static File getLess1MFile(String path) {
        File file = new File(path);
        // Only files over the limit are decoded. A null bitmap, from a small or undecodable file,
        // returns the original.
        Bitmap bitmap = file.length() > MAX_SIZE ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            return file;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        // Tries quality 90, 80 and so on down to 10, stopping at the first that fits. At 10 the
        // result is written even if still over 1 MB.
        do {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        } while (bytes.size() > MAX_SIZE && quality > 10);
        // Replaces an earlier less1m_ copy with the same name.
        File small = new File(file.getParentFile(), "less1m_" + file.getName());
        try {
            FileOutputStream out = new FileOutputStream(small);
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the original file is returned.
            return file;
        }
        return small;
    }
}
