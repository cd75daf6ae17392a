/*
 * A product with its name, description, price texts, sold and follower counts, store id,
 * availability and variants. It is Serializable together with the Variant, Product_properties,
 * Classification and Taxons objects it holds, so the whole object graph can be serialized. Most
 * fields have getters only; name, description, price and the click flag can also be set.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
    private int id;
    private String name;
    private String description;
    /**
     * price and display_price are both kept as strings.
     */
    private String price;
    private String display_price;
    private int sold_count;
    private int followers;
    private int store_id;
    private boolean is_available;
    /**
     * A client-side flag set through setIsClick and false until then.
     */
    private boolean isClick;
    /**
     * A single Variant kept apart from the variants list.
     */
    private Variant master;
    private List<Variant> variants;
    private List<Product_properties> product_properties;
    private List<Classification> classifications;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDisplay_price() {
        return display_price;
    }

    public int getSold_count() {
        return sold_count;
    }

    public int getFollowers() {
        return followers;
    }

    public int getStore_id() {
        return store_id;
    }

    /**
     * The getter keeps the field's snake_case name, is_available.
     */
    public boolean is_available() {
        return is_available;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    public Variant getMaster() {
        return master;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public List<Product_properties> getProduct_properties() {
        return product_properties;
    }

    public List<Classification> getClassifications() {
        return classifications;
    }

    /**
     * Links the product to one Taxons entry; Serializable so a Product stays serializable with its
     * classifications.
     */
    public static class Classification implements Serializable {
        private Taxons taxon;

        public Taxons getTaxon() {
            return taxon;
        }
    }
}
