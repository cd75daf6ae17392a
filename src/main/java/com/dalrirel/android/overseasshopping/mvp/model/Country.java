/*
 * A country's name and its states, each State in turn listing its cities; ShipAddress carries one.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.ArrayList;

public class Country {
    private String name;
    private ArrayList<State> states;

    public String getName() {
        return name;
    }

    public ArrayList<State> getStates() {
        return states;
    }
}
