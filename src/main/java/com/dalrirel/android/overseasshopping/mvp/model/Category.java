/*
 * Holds a list of Taxons, returned by its getter without copying.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.List;

public class Category {
    private List<Taxons> taxons;

    public List<Taxons> getTaxons() {
        return taxons;
    }
}
