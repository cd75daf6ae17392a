/*
 * Wraps a list of Order objects behind a single getter.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.List;

public class OrderWrapper {
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
