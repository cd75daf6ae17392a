/*
 * A user's id and the Store attached to the user.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class User {
    private int id;
    private Store store;

    public int getId() {
        return id;
    }

    public Store getStore() {
        return store;
    }
}
