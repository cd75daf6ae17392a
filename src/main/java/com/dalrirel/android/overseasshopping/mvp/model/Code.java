/*
 * Holds one token string, readable through its getter only.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class Code {
    private String token;

    public String getToken() {
        return token;
    }
}
