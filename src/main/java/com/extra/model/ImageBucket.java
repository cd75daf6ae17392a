/*
 * Plain holder of an album name and its pictures; nothing is checked or copied.
 */
package com.extra.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the device's gallery with its pictures.
 */
public class ImageBucket {
    private String bucketName;
    private List<ImageItem> imageList = new ArrayList<ImageItem>();

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Returns the held list itself, never null, so edits to it change the bucket.
     */
    public List<ImageItem> getImageList() {
        return imageList;
    }
}
