/*
 * Holds one bank card record: its id, the holder's name, the card number, the bank name, and a
 * State and a City model object. All values are read-only through getters. BankWrapper carries a
 * list of these.
 */
package com.dalrirel.android.overseasshopping.mvp.model.bank;

import com.dalrirel.android.overseasshopping.mvp.model.City;
import com.dalrirel.android.overseasshopping.mvp.model.State;

public class BankCard {
    private int id;
    private String username;
    private String card_number;
    private String bank_name;
    private State state;
    private City city;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public State getState() {
        return state;
    }

    public City getCity() {
        return city;
    }
}
