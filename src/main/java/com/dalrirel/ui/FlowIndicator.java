package com.dalrirel.ui;

/**
 * Indicator for a ViewFlow; it receives view switches and, optionally, scroll updates.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to it.
	 *
	 * @param view
	 *            the ViewFlow this indicator is attached to.
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * <b>Optional method</b>. Only needed if the Flow Indicator has any
	 * relevance to the scrolling of the ViewFlow. This method is called by the
	 * ViewFlow when it is scrolled.
	 *
	 * @param h
	 *            Current horizontal scroll origin.
	 * @param v
	 *            Current vertical scroll origin.
	 * @param oldh
	 *            Previous horizontal scroll origin.
	 * @param oldv
	 *            Previous vertical scroll origin.
	 */

	public void onScrolled(int h, int v, int oldh, int oldv);

}
