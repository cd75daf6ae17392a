/*
 * Holds the four account figures that IAccountShow.loadAccount receives: balance, upcoming, total
 * income and extracted, each a double with a getter only.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class Account {
    private double balance;
    private double upcoming;
    private double total_income;
    private double extracted;

    public double getBalance() {
        return balance;
    }

    public double getUpcoming() {
        return upcoming;
    }

    public double getTotal_income() {
        return total_income;
    }

    public double getExtracted() {
        return extracted;
    }
}
