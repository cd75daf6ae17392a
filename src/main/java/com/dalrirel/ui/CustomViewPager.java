package com.dalrirel.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dalrirel.utils.Log;

public class CustomViewPager extends ViewPager {

	private final String TAG = "CustomViewPager";

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures only the current page and takes its height, so pages of different heights resize
	 * the pager.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();

		int childCount = this.getChildCount();
		int current = this.getCurrentItem();


		// Falls back to normal measuring when there is no child at the current index.
		if (childCount > 0 && current < childCount) {
			// Size the pager to the height of the current page
			View v = this.getChildAt(current);
			measureChild(v, widthMeasureSpec, heightMeasureSpec);

			int h = v.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		} else {

			Log.d(TAG, " childCount ="+childCount+" current "+current);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
