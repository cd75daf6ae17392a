/*
 * Serves the four order tabs, each an OrderListFragment for one Order.State, and caches one
 * fragment per position. The constructor keys each state by its getIndex(), and getItem and
 * getPageTitle look states up by position, so those indexes must be 0 to 3.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.view.fragment.OrderListFragment;

import java.util.HashMap;

public class OrderViewPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, Order.State> states = new HashMap<Integer, Order.State>();
    private HashMap<Integer,OrderListFragment> fragmentHashMap = new HashMap<Integer, OrderListFragment>();

    public OrderViewPagerAdapter(FragmentManager fm) {
        super(fm);
        states.put(Order.State.DELIVERY.getIndex(),Order.State.DELIVERY);
        states.put(Order.State.PAYMENT.getIndex(),Order.State.PAYMENT);
        states.put(Order.State.RECEIVE.getIndex(),Order.State.RECEIVE);
        states.put(Order.State.COMPLETE.getIndex(),Order.State.COMPLETE);
    }

    @Override
    public Fragment getItem(int position) {

        // Creates the fragment for a position once and returns that same instance afterwards.
        if (fragmentHashMap.get(position) == null) {
            fragmentHashMap.put(position, OrderListFragment.newInstance(states.get(position)));
        }
        return fragmentHashMap.get(position);
    }

    @Override
    public int getCount() {
        // Fixed to the four states put in the map.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return states.get(position).getName();
    }
}
