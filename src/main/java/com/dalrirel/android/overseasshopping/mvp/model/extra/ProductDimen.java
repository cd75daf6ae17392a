package com.dalrirel.android.overseasshopping.mvp.model.extra;

/**
 * One variant row while a product is published or edited. A variantId of -1 marks a row that
 * exists only on this device.
 */
public class ProductDimen {
    /**
     * Stays -1 until setVariantId ties the row to a variant.
     */
    private int variantId = -1;
    private int count;
    private String dimen;
    private boolean isPresell;

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDimen() {
        return dimen;
    }

    public void setDimen(String dimen) {
        this.dimen = dimen;
    }

    public boolean isPresell() {
        return isPresell;
    }

    public void setIsPresell(boolean isPresell) {
        this.isPresell = isPresell;
    }
}
