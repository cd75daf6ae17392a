/*
 * Holds one app version's number, description and download link, readable only through getters.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class Version {
    private String number;
    private String desc;
    private String download_url;

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownload_url() {
        return download_url;
    }
}
