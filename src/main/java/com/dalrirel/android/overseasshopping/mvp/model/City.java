/*
 * A city known by numeric id and name, listed under a State.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class City {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
