package com.extra.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.R;

/**
 * Button made of a title and a progress bar (layout dalrirel_button). While the progress bar shows,
 * the title is hidden and the button takes no clicks. Clicks go to the button as a whole.
 */
public class DalrirelButton extends RelativeLayout {
    private TextView mTitleView;
    private ProgressBar mProgressBar;

    public DalrirelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dalrirel_button, this);
        mTitleView = (TextView) findViewById(R.id.title);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        // Hidden at start, so the title shows until showProgrssBar.
        mProgressBar.setVisibility(View.GONE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DalrirelButton);
        // Falls back to bg_dalrirel_button when the attribute is unset.
        setBackgroundResource(a.getResourceId(R.styleable.DalrirelButton_background, R.drawable.bg_dalrirel_button));
        mTitleView.setText(a.getString(R.styleable.DalrirelButton_title));
        a.recycle();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void showProgrssBar(Context context) {
        // INVISIBLE, not GONE, so the layout keeps the title's space.
        mTitleView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        // A disabled view's click listener isn't called; children aren't disabled with it.
        setEnabled(false);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
        setEnabled(true);
    }
}
