package com.dalrirel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalrirel.dalrirel_util_library.R;

/**
 * ListView that loads page by page from the bottom. Its footer (layout drop_down_list_footer)
 * asks for the next page when tapped, or by itself when the list is scrolled to its end. The
 * OnBottomListener then loads the page, and the caller ends the loading state with
 * onBottomComplete after setHasMore.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
    private Button mFooterButton;
    private ProgressBar mFooterProgressBar;
    private View.OnClickListener mOnBottomListener;
    private boolean mHasMore = true;
    private boolean mShowFooterWhenNoMore;
    private boolean mLoading;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated against this list, but not attached, so it gets list layout params;
        // addFooterView attaches it.
        View footer = LayoutInflater.from(context).inflate(R.layout.drop_down_list_footer, this, false);
        mFooterButton = (Button) footer.findViewById(R.id.drop_down_list_footer_button);
        mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.drop_down_list_footer_progress_bar);
        mFooterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottom();
            }
        });
        addFooterView(footer);
        // At start mHasMore is true and nothing is loading, so the footer offers the next page.
        updateFooter();
        // The list listens to its own scrolls; a later setOnScrollListener call would replace
        // this.
        super.setOnScrollListener(this);
    }

    /**
     * l is called, with the footer button, each time the next page is wanted.
     */
    public void setOnBottomListener(View.OnClickListener l) {
        mOnBottomListener = l;
    }

    /**
     * Whether the footer stays, saying there is no more, once the last page is in.
     */
    public void setShowFooterWhenNoMore(boolean show) {
        mShowFooterWhenNoMore = show;
    }

    /**
     * Only stored; the footer shows it at the next onBottomComplete.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * Ends the loading state; the footer then offers the next page or tells there is no more.
     */
    public void onBottomComplete() {
        mLoading = false;
        updateFooter();
    }

    private void onBottom() {
        // onScroll fires on every scroll step while the end is in sight, and a tap can come
        // mid-load; this keeps it to one request.
        if (mLoading || !mHasMore) {
            return;
        }
        // Set before the listener runs, so a scroll during that call asks for nothing.
        mLoading = true;
        updateFooter();
        // A listener must be set before the footer is tapped or the end reached, or this throws
        // NullPointerException.
        mOnBottomListener.onClick(mFooterButton);
    }

    private void updateFooter() {
        mFooterButton.setText(mLoading ? R.string.drop_down_list_footer_loading_text
                : mHasMore ? R.string.drop_down_list_footer_default_text : R.string.drop_down_list_footer_no_more_text);
        mFooterButton.setEnabled(!mLoading && mHasMore);
        mFooterProgressBar.setVisibility(mLoading ? View.VISIBLE : View.GONE);
        // Hidden only when nothing is loading, there is no more, and setShowFooterWhenNoMore was
        // false.
        mFooterButton.setVisibility(mLoading || mHasMore || mShowFooterWhenNoMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only once the list has been scrolled and its last row (the footer) is in sight.
        if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            onBottom();
        }
    }
}
