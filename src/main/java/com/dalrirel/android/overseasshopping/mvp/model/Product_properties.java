/*
 * One named property of a product; only value has a setter, so id and property_name keep the
 * values they were given.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;

public class Product_properties implements Serializable {
    private int id;
    private String property_name;
    private String value;

    public int getId() {
        return id;
    }

    public String getProperty_name() {
        return property_name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
