package com.dalrirel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A horizontal page view: the adapter's views side by side, one page on screen, switched by a
 * horizontal swipe or setSelection. An attached FlowIndicator follows its scrolls and switches.
 */
public class ViewFlow extends ViewGroup {

	/** Told each time another page comes on screen. */
	public interface ViewSwitchListener {
		public void onSwitched(View view, int position);
	}

	private final int mTouchSlop;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mListener;
	private int mCurrent;
	private float mDownX;
	private float mLastX;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Every page view is made at once and none is recycled; the adapter isn't kept, so adapter
	 * changes need another setAdapter.
	 */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		// Back to the first page without telling the indicator or listener.
		mCurrent = 0;
		scrollTo(0, 0);
	}

	/** Attaches the indicator, which is handed this view. */
	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	/** Shows the page at once. */
	public void setSelection(int position) {
		// Before the first layout the width is 0; onLayout then scrolls to mCurrent once sized.
		scrollTo(position * getWidth(), 0);
		switched(position);
	}

	private void switched(int position) {
		mCurrent = position;
		// null when position is outside the pages.
		View view = getChildAt(position);
		if (mIndicator != null) {
			mIndicator.onSwitched(view, position);
		}
		if (mListener != null) {
			mListener.onSwitched(view, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page gets exactly this view's size.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i sits at x = i * width: with width 480, page 2 spans 960 to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// Keeps the current page in view after the first layout or a size change.
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	/** Takes the touch from the pages once it moves sideways. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// mLastX starts here too, as the down may never reach onTouchEvent once a child took
			// it.
			mDownX = mLastX = ev.getX();
		}
		// Once this returns true the rest of the gesture comes to onTouchEvent and the child gets
		// ACTION_CANCEL.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	/** The page follows the finger; let go past a quarter of its width, the next or previous page shows. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger moving left lowers x, which scrolls right, toward the next page.
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = mCurrent;
			// With width 480 a swipe over 120 px switches; no page lies before the first or after
			// the last.
			if (mDownX - ev.getX() > getWidth() / 4 && page < getChildCount() - 1) {
				page++;
			} else if (ev.getX() - mDownX > getWidth() / 4 && page > 0) {
				page--;
			}
			// Shorter swipes snap back; the jump is immediate, with no animation.
			scrollTo(page * getWidth(), 0);
			if (page != mCurrent) {
				switched(page);
			}
			break;
		}
		// Consumes every event so the rest of the gesture keeps coming here.
		return true;
	}
}
