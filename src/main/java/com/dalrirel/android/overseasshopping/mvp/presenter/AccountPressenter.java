/*
 * Asks AccountModel for the store's account and passes a successful result to the IAccountShow
 * view.
 */
package com.dalrirel.android.overseasshopping.mvp.presenter;

import com.dalrirel.android.overseasshopping.model.AccountModel;
import com.dalrirel.android.overseasshopping.mvp.iview.IAccountShow;
import com.dalrirel.android.overseasshopping.mvp.model.Account;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

/**
 * Loads the store's account for an IAccountShow; on error the screen keeps its loading state.
 */
public class AccountPressenter {
    private IAccountShow mView;

    public AccountPressenter(IAccountShow view) {
        mView = view;
    }

    public void getAccount() {
        // A new AccountModel is made for each call. Only the single Account reaches the view; the
        // answer's list and message are ignored.
        new AccountModel().fetchAccount(new IModelResponseComplete<Account>() {
            @Override
            public void onSuccess(Account model, ArrayList<Account> list, String message) {
                mView.loadAccount(model);
            }

            @Override
            public void onError(String errorCode, String message) {
                // Only the error code is logged, tagged with the class name; the message goes
                // unused.
                Log.e("AccountPressenter", errorCode);
            }
        });
    }
}
