/*
 * A help page's title and its content text, read through getters only.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class HelpContent {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
