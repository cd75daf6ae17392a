/*
 * Wraps a list of State entries behind a single getter.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.ArrayList;

public class StateWrapper {
    private ArrayList<State> states;

    public ArrayList<State> getStates() {
        return states;
    }
}
