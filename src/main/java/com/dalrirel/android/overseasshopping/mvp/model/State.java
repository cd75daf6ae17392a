/*
 * A state or province by id and name, with the cities in it; distinct from the Order.State enum.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.ArrayList;

public class State {
    private int id;
    private String name;
    private ArrayList<City> cities;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }
}
