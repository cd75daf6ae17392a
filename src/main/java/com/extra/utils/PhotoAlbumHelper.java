/*
 * Groups the device's pictures by album. One shared helper keeps a content resolver taken in init.
 * Each getImagesBucketList call queries MediaStore's external images sorted by DATE_ADDED, files
 * each row's path under its bucket id and returns the buckets as a new list. init must run before
 * the first query, because the query goes through the stored resolver.
 */
package com.extra.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.extra.model.ImageBucket;
import com.extra.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures from MediaStore, grouped into their albums (buckets), oldest first.
 */
public class PhotoAlbumHelper {
    /**
     * Built on the first getHelper call and returned to every later caller.
     */
    private static PhotoAlbumHelper sHelper;

    private ContentResolver mContentResolver;

    public static PhotoAlbumHelper getHelper() {
        if (sHelper == null) {
            sHelper = new PhotoAlbumHelper();
        }
        return sHelper;
    }

    public void init(Context context) {
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Reads MediaStore on every call (the caller passes refresh true).
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Insertion order is kept: rows A in bucket x, B in y and C in x give [x: A, C] then [y:
        // B].
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED);
        // A null cursor skips the loop and yields an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by index in projection order: 0 is the path, 1 the bucket
                    // id, 2 the bucket name.
                    String bucketId = cursor.getString(1);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.setBucketName(cursor.getString(2));
                        buckets.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.setImagePath(cursor.getString(0));
                    item.setBucketName(bucket.getBucketName());
                    bucket.getImageList().add(item);
                }
            } finally {
                // In finally, so a failing read still closes the cursor.
                cursor.close();
            }
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
