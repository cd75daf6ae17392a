/*
 * One image's id and three URLs, original, small and medium; Serializable so it can sit inside a
 * Serializable Variant or Product.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;

public class Images implements Serializable {
    private int id;
    private String original_url;
    private String small_url;
    private String medium_url;

    public int getId() {
        return id;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public String getSmall_url() {
        return small_url;
    }

    public String getMedium_url() {
        return medium_url;
    }
}
