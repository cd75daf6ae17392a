/*
 * Holds one boolean saying whether a check passed; false unless set.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class UserValidate {
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
