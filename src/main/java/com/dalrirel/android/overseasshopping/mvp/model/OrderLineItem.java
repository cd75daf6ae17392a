/*
 * One line of an order: the Variant bought and its quantity.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class OrderLineItem {
    private Variant variant;
    private int quantity;

    public Variant getVariant() {
        return variant;
    }

    public int getQuantity() {
        return quantity;
    }
}
