/*
 * One buyable version of a product: its price text, option text, stock total and backorder flag,
 * its images, per-location stock items and option values. It is Serializable together with Images,
 * Stock_item and OptionValue, so a Product holding it stays serializable.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;
import java.util.List;

public class Variant implements Serializable {
    private int id;
    private int product_id;
    private String name;
    private String display_price;
    private String options_text;
    /**
     * A single total, kept apart from the per-location counts in stock_items.
     */
    private int total_on_hand;
    private boolean is_backorderable;
    /**
     * One image kept apart from the images list.
     */
    private Images master_image;
    private List<Images> images;
    private List<Stock_item> stock_items;
    private List<OptionValue> option_values;

    public int getId() {
        return id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_price() {
        return display_price;
    }

    public String getOptions_text() {
        return options_text;
    }

    public int getTotal_on_hand() {
        return total_on_hand;
    }

    public boolean is_backorderable() {
        return is_backorderable;
    }

    public Images getMaster_image() {
        return master_image;
    }

    public List<Images> getImages() {
        return images;
    }

    public List<Stock_item> getStock_items() {
        return stock_items;
    }

    public List<OptionValue> getOption_values() {
        return option_values;
    }

    /**
     * Keeps only the presentation text of one option value.
     */
    public static class OptionValue implements Serializable {
        private String presentation;

        public String getPresentation() {
            return presentation;
        }
    }
}
