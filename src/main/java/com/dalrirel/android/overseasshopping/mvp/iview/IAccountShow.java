package com.dalrirel.android.overseasshopping.mvp.iview;

import com.dalrirel.android.overseasshopping.mvp.model.Account;

/**
 * A screen that shows the store's account figures.
 */
public interface IAccountShow {
    /**
     * Takes the figures to show, read through Account's getters.
     */
    void loadAccount(Account account);
}
