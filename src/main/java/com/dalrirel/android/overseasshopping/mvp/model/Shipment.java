/*
 * A shipment's id and shipping state, with its shipping methods and its logistics entries, each
 * entry a carrier company and a tracking code. The nested types are Serializable too, so a
 * Shipment can be serialized whole.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;
import java.util.List;

public class Shipment implements Serializable {
    private int id;
    private String shipping_state;
    private List<ShippingMethod> shipping_methods;
    private List<Logistic> logistics;

    public int getId() {
        return id;
    }

    public String getShipping_state() {
        return shipping_state;
    }

    public List<ShippingMethod> getShipping_methods() {
        return shipping_methods;
    }

    public List<Logistic> getLogistics() {
        return logistics;
    }

    public static class ShippingMethod implements Serializable {
        /**
         * Reuses ShippingCategory from ShippingCategoryiObject rather than a type of its own.
         */
        private List<ShippingCategoryiObject.ShippingCategory> shipping_categories;

        public List<ShippingCategoryiObject.ShippingCategory> getShipping_categories() {
            return shipping_categories;
        }
    }

    public static class Logistic implements Serializable {
        private String company;
        private String tracking;

        public String getCompany() {
            return company;
        }

        public String getTracking() {
            return tracking;
        }
    }
}
