/*
 * A FontTextView that counts down. startCounting disables the view and posts a Runnable on the
 * Handler once a second. Each tick lowers the count and shows it through the format string until
 * the count reaches zero; the next tick restores the plain text and re-enables the view.
 * isCounting blocks a second start and any change of the maximum mid-count. The attach and detach
 * callbacks remove and repost the Runnable, so it ticks only while the view is in a window.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import com.dalrirel.dalrirel_util_library.R;
import com.dalrirel.utils.Log;

public class CountTextView extends FontTextView {

	/**
	 * Default 60 seconds; the two-argument constructor can replace it from XML.
	 */
	private int mMaxCount = 60;
	/**
	 * Seconds left; startCounting resets it from mMaxCount each time.
	 */
	private int mCountSec = mMaxCount;

	private boolean isCounting = false;

	private final String TAG = "CountTextView";
	/**
	 * Built with no Looper, so it posts to the thread that created the view.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// With a maximum of 3, ticks at 1, 2 and 3 s show 2, 1 and 0, and the tick at 4 s
			// restores the text, so the view stays disabled maximum + 1 seconds.
			if (mCountSec > 0) {
				Log.d(TAG, " count run" + mCountSec);
				mCountSec--;
				CountTextView.this.setText(String.format(mTextFormat, mCountSec));
				if (!CountTextView.this.isEnabled()) {
					CountTextView.this.setEnabled(false);
				}
				mHandler.postDelayed(this, 1000);
			} else {
				Log.d(TAG, " count end" + mCountSec);
				CountTextView.this.setText(mText);
				CountTextView.this.setEnabled(true);
				isCounting = false;
			}
		}
	};

	private String mTextFormat = "重新发送(%d)";

	private String mText = "重新发送";

	/**
	 * Keeps the default format, text and maximum, and shows no text until a countdown ends.
	 */
	public CountTextView(Context context) {
		super(context);
	}

	public CountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.counting_button);

		// An absent attribute keeps the default.
		if (ta.hasValue(R.styleable.counting_button_text_format)) {
			mTextFormat = ta.getString(R.styleable.counting_button_text_format);
		}
		mMaxCount = ta.getInt(R.styleable.counting_button_max_count, mMaxCount);
		if (ta.hasValue(R.styleable.counting_button_text)) {
			mText = ta.getString(R.styleable.counting_button_text);
		}
		ta.recycle();

		this.setText(mText);
	}

	/**
	 * Reads none of the counting attributes, so the defaults apply.
	 */
	public CountTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxCount(int max) {
		if (!isCounting) {
			mMaxCount = max;
		}
	}

	public void startCounting() {
		if (!isCounting) {

			Log.d(TAG, "start counting");
			isCounting = true;

			mCountSec = mMaxCount;
			this.setEnabled(false);
			mHandler.postDelayed(mRunnable, 1000);
		}
	}

	/**
	 * A countdown stopped at detach goes on when the view is attached again; the removal first keeps
	 * one started before attach from ticking twice.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.removeCallbacks(mRunnable);
		if (isCounting) {
			mHandler.postDelayed(mRunnable, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mRunnable);
		super.onDetachedFromWindow();
	}
}
