/*
 * A category node with id and name, plus a client-side selection flag that is false until
 * setIsSelect changes it.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;

public class Taxons implements Serializable {
    private int id;
    private String name;
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
