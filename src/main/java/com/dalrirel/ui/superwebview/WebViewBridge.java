package com.dalrirel.ui.superwebview;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's half of the bridge between a page's script and the app. The page's half (an assets
 * file) calls the app by loading "bridge://funcName?" + encodeURIComponent(JSON.stringify(argument)),
 * the argument carrying the call's callback_id; the app answers by running
 * Bridge.onSuccess(callback_id, index, data) or Bridge.onError(callback_id, index, msg) in the page,
 * and fires the event "BridgeLoaded" on the document once the bridge is ready.
 */
public class WebViewBridge {

	private static final String SCHEME = "bridge://";

	public interface handleJsCallback {
		public void onHandleJs(String funcName, JSONObject result);
	}

	/** Hands a bridge URL's function name and argument to the callback; false for any other URL. */
	public boolean handleJsArgument(String url, handleJsCallback callback) {
		// Any other URL is left for the caller to load as usual.
		if (!url.startsWith(SCHEME)) {
			return false;
		}
		String call = url.substring(SCHEME.length());
		int query = call.indexOf('?');
		JSONObject argument = null;
		if (query >= 0) {
			try {
				// Uri.decode undoes encodeURIComponent; bad JSON leaves argument null and the call
				// is still passed on.
				argument = new JSONObject(Uri.decode(call.substring(query + 1)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Without '?' the whole rest is the function name and the argument stays null.
			call = call.substring(0, query);
		}
		callback.onHandleJs(call, argument);
		return true;
	}

	/** The assets file as a javascript: URL. */
	public String createBaseJs(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read gives -1 at the end, which the > 0 test stops on.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				// The asset must be UTF-8; the prefix makes loadUrl run it in the page.
				return "javascript:" + out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception, so callers need no
			// try.
			throw new IllegalArgumentException("no asset " + fileName, e);
		}
	}

	public void triggerOnBridgeLoadedEvent(WebView view) {
		view.loadUrl("javascript:document.dispatchEvent(new Event('BridgeLoaded'));");
	}

	public void executeSuccessCallback(WebView view, String callbackId, int index, String data) {
		// JSONObject.quote turns the strings into quoted, escaped literals, so quotes or newlines
		// in them keep the script valid.
		view.loadUrl("javascript:Bridge.onSuccess(" + JSONObject.quote(callbackId) + "," + index + "," + JSONObject.quote(data) + ");");
	}

	public void executeErrorCallback(WebView view, String callbackId, int index, String msg) {
		view.loadUrl("javascript:Bridge.onError(" + JSONObject.quote(callbackId) + "," + index + "," + JSONObject.quote(msg) + ");");
	}
}
