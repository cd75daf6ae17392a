/*
 * Callbacks through which a WebViewWrapper passes page events and JavaScript bridge calls on to
 * its user, one method per event it forwards.
 */
package com.dalrirel.ui.superwebview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.json.JSONObject;

public interface IWebViewClient {
	public void onLoadResource(WebView view, String url);
	public void onPageFinished(WebView view, String url);
	public boolean shouldOverrideUrlLoading(WebView view, String url);
	public void onHandleJs(String funcName, JSONObject argument);
	public void onPageStarted(WebView view, String url, Bitmap favicon);
}
