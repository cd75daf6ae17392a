/*
 * Stock at one location: its own id, the location id, the count on hand and whether backorders are
 * allowed; Variant holds a list of these.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;

public class Stock_item implements Serializable {
    private int id;
    private int stock_location_id;
    private int count_on_hand;
    private boolean backorderable;

    public int getId() {
        return id;
    }

    public int getStock_location_id() {
        return stock_location_id;
    }

    public int getCount_on_hand() {
        return count_on_hand;
    }

    public boolean isBackorderable() {
        return backorderable;
    }
}
