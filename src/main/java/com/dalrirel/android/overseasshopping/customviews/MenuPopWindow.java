/*
 * Shows a full-screen, focusable popup that lists string tags and reports which one is tapped. The
 * constructor inflates the content, wraps the tag list in an ArrayAdapter and sets the size, focus
 * and animation. show() centres the popup over the target view's window. The caller attaches an
 * OnItemSelectListener to get back the tag and its position.
 */
package com.dalrirel.android.overseasshopping.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrirel.android.overseasshopping.R;

import java.util.ArrayList;

public class MenuPopWindow extends PopupWindow {

    private View mTargetView;
    private ListView mListView;
    private ListAdapter mAdapter;
    private ArrayList<String> mTags;

    public MenuPopWindow(Context context, View targetView, ArrayList<String> tags) {
        // Inflated with no parent, so the popup window itself supplies the layout size set on the
        // next lines.
        setContentView(LayoutInflater.from(context).inflate(R.layout.delivery_popwindow, null));
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        mTags = tags;
        mTargetView = targetView;
        mListView = (ListView)getContentView().findViewById(R.id.popwindow_list);
        mAdapter = new ArrayAdapter<String>(context, R.layout.delivery_item, R.id.delivery_text, tags);
        mListView.setAdapter(mAdapter);
        setFocusable(true);
        setAnimationStyle(R.style.Style_pop_animate);
        setOutsideTouchable(true);
    }

    public void show() {
        // The isShowing check keeps repeated calls from trying to show the same popup a second
        // time.
        if (!isShowing()) {
            showAtLocation(mTargetView, Gravity.CENTER,0, 0);
        }
    }

    public void setOnItemSelectListener(final OnItemSelectListener listener) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // mTags is the same list the adapter was built from, so the clicked position
                // indexes straight into it; the popup is not dismissed here.
                listener.onItemSelected(mTags.get(position), position);
            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelected(String tag, int position);
    }
}
