/*
 * Gives a view press feedback by dimming it to a chosen alpha while it is touched and putting it
 * back to full opacity on release.
 */
package com.dalrirel.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class UIHelper {
	
	/**
	 * 为控件设置按下时的透明度效果
	 * 
	 * @param btn
	 *            添加事件的控件
	 * @param alpha
	 *            按下去时的透明度
	 */
	public static void setClickStyle(final View btn, final float alpha) {

		// Replaces any touch listener btn already had.
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// View.setAlpha needs API 11, hence the TargetApi annotation.
					btn.setAlpha(alpha);
					break;
				// UP and CANCEL restore full opacity.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btn.setAlpha(1f);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs.
				return false;
			}
		});
	}
}
