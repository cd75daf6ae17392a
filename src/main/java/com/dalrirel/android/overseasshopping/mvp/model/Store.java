/*
 * A store known only by its numeric id, as User carries it.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class Store {
    private int id;

    public int getId() {
        return id;
    }
}
