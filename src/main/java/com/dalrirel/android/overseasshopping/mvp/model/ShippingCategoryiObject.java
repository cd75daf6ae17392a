/*
 * Wraps a list of shipping categories, each with a numeric id and a name, read through getters
 * only.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;
import java.util.List;

public class ShippingCategoryiObject {
    private List<ShippingCategory> shipping_categorys;

    public List<ShippingCategory> getShipping_categorys() {
        return shipping_categorys;
    }

    /**
     * One shipping category; also the element of a shipment's shipping method.
     */
    public static class ShippingCategory implements Serializable {
        /**
         * Serializable, unlike its wrapper, because Shipment holds these within its Serializable
         * graph.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
