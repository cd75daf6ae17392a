/*
 * Receives a scroll change as new and previous positions on both axes.
 */
package com.dalrirel.interfaces;

public interface OnScrollChangedListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
