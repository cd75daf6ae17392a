/*
 * A FrameLayout subclass that can be inflated from XML; its shown code adds no behaviour beyond
 * the attribute constructor.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AnimateView extends FrameLayout {

	private ImageView image;
	private View view;

	public AnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
