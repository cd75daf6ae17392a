/*
 * A list of products with total_count and per_page, the figures needed to page through results.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.List;

public class ProductWrapObject {
    private List<Product> products;
    private int total_count;
    private int per_page;

    public List<Product> getProducts() {
        return products;
    }

    public int getTotal_count() {
        return total_count;
    }

    public int getPer_page() {
        return per_page;
    }
}
