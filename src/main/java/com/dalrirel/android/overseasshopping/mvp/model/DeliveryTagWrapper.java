/*
 * Carries the delivery tag strings that IOrderDetails.renderDeliveryTag receives.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.ArrayList;

public class DeliveryTagWrapper {
    private ArrayList<String> tags;

    public ArrayList<String> getTags() {
        return tags;
    }
}
