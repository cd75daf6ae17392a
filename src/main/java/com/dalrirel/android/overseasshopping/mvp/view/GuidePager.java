/*
 * Sets up the guide screen: inflates the pager layout, hides the platform action bar when there is
 * one, and gives the ViewPager a fragment adapter that asks GuidePagerItem for each page by its
 * index.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.view.fragment.GuidePagerItem;

/**
 * The first-launch guide: four pages; the last one leads to sign-in.
 */
public class GuidePager extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_pager);
        // getActionBar returns null when the theme has no action bar, so the check avoids a
        // NullPointerException on hide.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GuidePagerItem.newInstance(position);
            }

            @Override
            public int getCount() {
                // The pager only asks getItem for positions below this count, so
                // GuidePagerItem.newInstance receives 0 to 3.
                return 4;
            }
        });
    }
}
