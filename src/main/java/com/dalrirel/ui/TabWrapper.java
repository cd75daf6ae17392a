/*
 * Groups CRadioButton tabs into a single-choice set. Clicking a tab, or calling select with its
 * view id, checks that tab and unchecks the rest. The listener gets the tab's list position only
 * when it differs from the last one.
 */
package com.dalrirel.ui;

import android.view.View;

import java.util.ArrayList;

public class TabWrapper implements View.OnClickListener {

    /**
     * Stays -1 until an id first matches, so the first successful select notifies.
     */
    private int currentPosition = -1;
    private ArrayList<CRadioButton> mTabs;
    private IOnCheckedChangeListener onCheckedChangeListener;

    public TabWrapper() {
        mTabs = new ArrayList<CRadioButton>();
    }

    public void addTab(CRadioButton tab) {
        // Clicks are matched back by view id, so each tab needs a distinct id.
        tab.setOnClickListener(this);
        mTabs.add(tab);
    }

    public void setOnCheckedChangeListener(IOnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        select(v.getId());
    }

    public void select(int id) {
        // An id that matches no tab unchecks all of them and leaves currentPosition unchanged.
        // Example: with three tabs, selecting the middle tab's id twice notifies with 1 only once.
        for (CRadioButton r : mTabs) {
            r.setCheck(r.getId() == id);
            if (r.getId() == id) {
                int position = mTabs.indexOf(r);
                if (position != currentPosition) {
                    currentPosition = position;
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckChange(position);
                    }
                }
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public interface IOnCheckedChangeListener {
        public void onCheckChange(int position);
    }

}
