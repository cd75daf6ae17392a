/*
 * An empty model type that holds no data.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

public class MyFollowStore {
}
