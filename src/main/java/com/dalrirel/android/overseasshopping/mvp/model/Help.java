/*
 * A help entry's title and the URL of its content.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class Help {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
