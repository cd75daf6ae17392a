/*
 * Plain mutable record of a picture's path, its album name and a selection flag; being
 * Serializable, it can be put in an Intent extra or a Bundle.
 */
package com.extra.model;

import java.io.Serializable;

/**
 * One picture of the device's gallery.
 */
public class ImageItem implements Serializable {
    private String imagePath;
    private String bucketName;
    /**
     * False until setIsSelected is called; both strings start null.
     */
    private boolean isSelected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
