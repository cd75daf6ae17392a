package com.dalrirel.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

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

		// Pages are added and removed as the user pages, so a child's index is not its page: the
		// current page is the child whose LayoutParams name it (a field ViewPager keeps to itself).
		View v = null;
		try {
			Field position = LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			for (int i = 0; i < childCount; i++) {
				LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
				if (!lp.isDecor && position.getInt(lp) == current) {
					v = getChildAt(i);
				}
			}
		} catch (ReflectiveOperationException e) {
			Log.d(TAG, " no page position " + e);
		}

		// Falls back to normal measuring when no child shows the current page.
		if (v != null) {
			// Size the pager to the height of the current page
			measureChild(v, widthMeasureSpec, heightMeasureSpec);

			int h = v.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		} else {

			Log.d(TAG, " childCount ="+childCount+" current "+current);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
