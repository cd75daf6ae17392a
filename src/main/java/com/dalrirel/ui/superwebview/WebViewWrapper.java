/*
 * Wraps an existing WebView: it turns on JavaScript, DOM storage and database settings, installs
 * its own client, and forwards page events to an optional IWebViewClient given through
 * setWebViewClient. Each navigation URL is first offered to a WebViewBridge, and URLs the bridge
 * does not claim are loaded again in the same view. JavaScript reaches the page through
 * javascript: URLs, either directly or as bridge callbacks.
 */
package com.dalrirel.ui.superwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrirel.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewWrapper {
	private WebView mWebView = null;
	private WebViewBridge mBridge = null;
	private Context mContext;
	private String mFileName = null;
	private IWebViewClient mIWebViewClient;
	private final String TAG = "WebViewWrapper";

	public WebViewWrapper(WebView webView, String fileName) throws Exception {
		this.init(webView, fileName);
	}
	public WebViewWrapper(WebView webView) throws Exception {
		this.init(webView, null);
	}


	/**
	 * The context is read from the WebView before any setting is changed, so a WebView without one
	 * stops construction with an exception and initWebView never runs on it.
	 */
	private void init(WebView webView, String fileName) throws Exception {
		mWebView = webView;
		mBridge = new WebViewBridge();
		mContext = webView.getContext();
		if (mContext == null) {
			throw new Exception("mContext is null");
		}
		// A null name means onLoadResource injects no base script until setBaseJsOfAssets supplies
		// one.
		mFileName = fileName;
		initWebView();
	}

	public void setWebViewClient(IWebViewClient iclient) {
		mIWebViewClient = iclient;
	}

	/**
	 * Unlike the constructor, this rejects null and empty names, so it can set a base script but
	 * never clear it.
	 */
	public void setBaseJsOfAssets(String fileName) {
		if (fileName == null || fileName.equals("")) {
			throw new IllegalArgumentException("Argument error: " + fileName);
		}
		this.mFileName = fileName;
	}

	public void initWebView() {
	    WebSettings setting = mWebView.getSettings();
	    setting.setJavaScriptEnabled(true);
	    setting.setAllowFileAccess(true);
	    setting.setJavaScriptCanOpenWindowsAutomatically(true);
	    setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    setting.setDomStorageEnabled(true);
	    setting.setDatabaseEnabled(true);

	    //set self webviewclient
		mWebView.setWebViewClient(new myWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Runs code by loading it as a URL: for example, executeJs("init()") loads
	 * "javascript:init()".
	 */
	public void executeJs(String js) {
		mWebView.loadUrl("javascript:" + js);
	}

	public void executeSuccessCallback(String callback_id, int index, String data) {
		mBridge.executeSuccessCallback(mWebView, callback_id, index, data);

	}
	public void executeErrorCallback(String callback_id, int index, String msg) {
		mBridge.executeErrorCallback(mWebView, callback_id, index, msg);

	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "url" + url);
			// The bridge sees the URL first. When it treats the URL as a bridge call, it hands a
			// function name and JSON argument to this callback, which passes them on to the
			// listener.
			boolean isBridge = mBridge.handleJsArgument(url, new WebViewBridge.handleJsCallback() {
				@Override
				public void onHandleJs(String funcName, JSONObject result) {
					try {
						String param = "";
						if (funcName.equals("weixinshare") && result != null) {
							param += "message:" + result.opt("message") + " " 
								+ "callback_id:" + result.opt("callback_id");
						}
						
						if (mIWebViewClient != null) mIWebViewClient.onHandleJs(funcName, result);				
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			});
			// A URL the bridge did not claim is loaded here with itself as the Referer header; the
			// listener is told, but its return value is ignored.
			if (!isBridge) {
				Map<String, String> extra = new HashMap<String, String>();
				extra.put("Referer", url);
				view.loadUrl(url, extra);
				if (mIWebViewClient != null) 
					mIWebViewClient.shouldOverrideUrlLoading(view, url);
			}
			// Returning true tells the WebView that this method has handled every URL, bridge or
			// not.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// This runs on each resource load, so the base script built from the asset file is
			// loaded again for every resource the page fetches.
			if (mFileName != null) {
				view.loadUrl(mBridge.createBaseJs(mContext, mFileName));
			}
			if (mIWebViewClient != null) mIWebViewClient.onLoadResource(view, url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			if (mIWebViewClient != null) mIWebViewClient.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The view is shown once loading ends, and the bridge's loaded event fires before the
			// listener hears of it.
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
			mBridge.triggerOnBridgeLoadedEvent(view);
			if (mIWebViewClient != null) mIWebViewClient.onPageFinished(view, url);
		}
	}


}
