/*
 * Pairs a count with a list of BankCard records. Nothing in this class ties the count to the
 * list's size.
 */
package com.dalrirel.android.overseasshopping.mvp.model.bank;

import java.util.List;

public class BankWrapper {
    private int count;
    private List<BankCard> bank_cards;

    public int getCount() {
        return count;
    }

    public List<BankCard> getBank_cards() {
        return bank_cards;
    }
}
