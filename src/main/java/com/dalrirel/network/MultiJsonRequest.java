/*
 * Adapts a Volley JSON callback into a MultiRequest. Each response is stored for the getters,
 * passed on to the optional wrapped callback, and only then reported through onReady as SUCCESS or
 * ERROR.
 */
package com.dalrirel.network;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiJsonRequest extends MultiRequest implements UtilVolley.JsonResponse {

	private JSONObject responseJsonObject;
	private JSONArray responseJsonArray;
	private UtilVolley.JsonResponse mJsonResponse;

	public JSONObject getResponseJsonObject() {
		return responseJsonObject;
	}

	public JSONArray getResponseJsonArray() {
		return responseJsonArray;
	}

	/**
	 * A null callback is allowed; the response is still stored and the state still reported.
	 */
	public MultiJsonRequest(UtilVolley.JsonResponse jsonResponse) {
		mJsonResponse = jsonResponse;
	}

	@Override
	public void onSuccess(JSONObject response, JSONArray responseArray) {
		// If the wrapped callback throws, the request ends as ERROR even though the response is
		// already stored.
		try {
			this.responseJsonObject = response;
			this.responseJsonArray = responseArray;
			if (mJsonResponse != null) {
				mJsonResponse.onSuccess(response, responseArray);
			}
			onReady(RequestState.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			onReady(RequestState.ERROR);
		}
	}

	@Override
	public void onError(VolleyError error) {
		if (mJsonResponse != null) {
			mJsonResponse.onError(error);
		}
		onReady(RequestState.ERROR);
	}
}
