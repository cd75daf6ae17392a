package com.dalrirel.ui.superwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewWrapperTest {

	@Test
	public void aBridgeCallReachesTheClientALinkLoadsWithItsRefererAndAnAnswerRunsThePageCallback() throws Exception {
		WebView web = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
		WebViewWrapper wrapper = new WebViewWrapper(web);
		final List<Object> calls = new ArrayList<Object>();
		wrapper.setWebViewClient(new IWebViewClient() {
			@Override
			public void onHandleJs(String funcName, JSONObject argument) {
				calls.add(funcName);
				calls.add(argument.toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				calls.add(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
		});
		// The wrapper puts its own WebViewClient on the view, and the shadow gives it back so URLs
		// can be fed to it directly.
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The argument is URL-encoded, so the "&" inside the message must survive decoding into
		// the JSON.
		String argument = "{\"callback_id\":\"7\",\"message\":\"a & b\"}";
		// The host "weixinshare" becomes the function name, and the query becomes the JSON
		// argument.
		client.shouldOverrideUrlLoading(web, "bridge://weixinshare?" + Uri.encode(argument));
		client.shouldOverrideUrlLoading(web, "http://shop.example/help");
		// The bridge call never reaches shouldOverrideUrlLoading, and the http link goes only
		// there.
		assertEquals(List.of("weixinshare", new JSONObject(argument).toString(), "http://shop.example/help"), calls);
		assertEquals("http://shop.example/help", shadowOf(web).getLastLoadedUrl());
		// The link is loaded with a Referer header equal to the link itself.
		assertEquals("http://shop.example/help", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

		wrapper.executeSuccessCallback("7", 0, "shared");
		// The callback id, the code 0 and the data are put into one call to Bridge.onSuccess, and
		// the ids are quoted strings.
		assertEquals("javascript:Bridge.onSuccess(\"7\",0,\"shared\");", shadowOf(web).getLastLoadedUrl());
	}
}
