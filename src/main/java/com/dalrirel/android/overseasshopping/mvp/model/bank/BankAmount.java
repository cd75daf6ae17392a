/*
 * An empty type: it declares no fields and no methods.
 */
package com.dalrirel.android.overseasshopping.mvp.model.bank;

public class BankAmount {
}
