/*
 * A mutable pair of carrier company name and tracking code, unlike Shipment.Logistic, whose fields
 * have getters only.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class ShipmentItem {
    private String companyName;
    private String tracking;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }
}
