package com.dalrirel.android.overseasshopping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalrirel.android.overseasshopping.mvp.view.fragment.ProductListFragment;
import com.dalrirel.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品管理adapter
 */
public class ProductViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * 在售的fregment 的position
     */
    public static final int STATE_SALE = 0;
    /**
     * 售罄的fregment 的position
     */
    public static final int STATE_SOLD_OUT = 1;

    private ProductListFragment mSaleFrgmt; //商品在售fragment
    private ProductListFragment mSoldOutFrgmt; //商品售罄fragment

    /**
     * sale product tab title
     */
    private String sale;

    /**
     * sold out product tab title
     */
    private String sold;

    /**
     * New titles take effect only when the pager next asks for page titles.
     */
    public void setTabTitle(String saleTabTitle, String soldTabTitle) {
        this.sale = saleTabTitle;
        this.sold = soldTabTitle;

    }

    private Map<Integer,Integer> statesMap = new HashMap<Integer,Integer>();

    public ProductViewPagerAdapter(FragmentManager fm, String saleTabTitle, String soldTabTitle) {
        super(fm);
        this.sale = saleTabTitle;
        this.sold = soldTabTitle;

        statesMap.put(STATE_SALE, 0);
        statesMap.put(STATE_SOLD_OUT, 1);

        // Both fragments are built once here and reused for the adapter's lifetime, so getItem
        // always hands back the same two instances.
        mSaleFrgmt = ProductListFragment.newInstance(statesMap.get(STATE_SALE));
        mSoldOutFrgmt = ProductListFragment.newInstance(statesMap.get(STATE_SOLD_OUT));
    }

    // Maps the panel sequence receives as a parameter to the layout fragment defined above to display the view the user sees in the page
    @Override
    public Fragment getItem(int position) {
        Log.i("FragmentProduct", "getitem");
        // Any position other than 0 falls through to the sold-out fragment, matching the two pages
        // reported by getCount.
        if (position == STATE_SALE) {
            return mSaleFrgmt;
        } else {
            return mSoldOutFrgmt;
        }

    }

    /**
     * @see PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return 2;
    }

    // When overiding this method and customizing what's returned, it's possible to create the tab indicators
    @Override
    public CharSequence getPageTitle(final int position) {
        return getTabTitle(position, sale, sold);
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
     * so pages are re-attached rather than kept as they are.
     */
    @Override
    public int getItemPosition(Object object) {
        //always invoke getItem
        return POSITION_NONE;
    }

    /**
     * Unknown positions fall into the default branch and get the sold-out title, so this never
     * returns the sale title for anything but position 0.
     */
    public String getTabTitle(final int position, String saleTab, String soldTab) {
        switch (position) {
            case STATE_SALE:
                return saleTab;
            case STATE_SOLD_OUT:
            default:
                return soldTab;
        }
    }
}
