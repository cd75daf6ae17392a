package com.extra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local pictures as small bitmaps (about a quarter of the screen width) off the main thread
 * and keeps them in memory by path. Results are given back on the main thread.
 */
public class BitmapCache {
    /**
     * One worker shared by every instance, so pictures decode one at a time, in the order they
     * were asked for.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mCache;
    private final int mSize;

    public BitmapCache(Context context) {
        // Target edge in pixels, e.g. 270 on a screen 1080 pixels wide.
        mSize = MeasureUtil.getSpecifiedDistance(context, 0.25f);
        // An eighth of the heap, counted in bytes.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes, to match the byte limit given above.
                return value.getByteCount();
            }
        };
    }

    /**
     * Shows the picture at sourcePath through the callback (the callers give no thumbPath);
     * params[0] of the callback is sourcePath.
     */
    public void displayBmp(final ImageView imageView, String thumbPath, final String sourcePath,
            final ImageCallback callback) {
        // A hit answers at once on the caller's thread; a miss answers later on the main thread.
        Bitmap bitmap = mCache.get(sourcePath);
        if (bitmap != null) {
            callback.imageLoad(imageView, bitmap, sourcePath);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(sourcePath);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode is not cached, so the next call for this path tries
                        // again; the callback still gets the null bitmap.
                        if (decoded != null) {
                            mCache.put(sourcePath, decoded);
                        }
                        callback.imageLoad(imageView, decoded, sourcePath);
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while both halved sides stay at least mSize, so neither side ends below mSize.
        // E.g. 4000x3000 with mSize 270 stops at 8 (500x375), because 16 would give 250 wide.
        while (options.outWidth / (sampleSize * 2) >= mSize && options.outHeight / (sampleSize * 2) >= mSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
