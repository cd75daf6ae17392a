/*
 * Callbacks a screen implements to show and hide two loading indicators.
 */
package com.dalrirel.interfaces;

public interface ILoading {

	public void showLoading();

	public void hideLoading();

	public void showHandleLoading();

	public void hideHandleLoading();
}
