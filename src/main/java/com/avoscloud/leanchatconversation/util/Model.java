package com.avoscloud.leanchatconversation.util;

import android.content.Context;

import com.android.volley.Request;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;

import java.util.Map;

/**
 * Requests of the chat module: through CloudInit's UtilVolley, which carries the token header,
 * or, before CloudInit has one, a UtilVolley of its own. Answers arrive on the main thread.
 */
public class Model {

    private static UtilVolley sOwnUtilVolley;
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    private UtilVolley getUtilVolley() {
        if (CloudInit.getUtilVolley() != null) {
            return CloudInit.getUtilVolley();
        }
        if (sOwnUtilVolley == null) {
            sOwnUtilVolley = new UtilVolley(mContext.getApplicationContext());
        }
        return sOwnUtilVolley;
    }

    /**
     * GET with the params as a query string; the body is parsed by Gson into clazz.
     */
    public <T> void get(String url, Map<String, String> params, IModelResponse<T> modelResponse, Class<T> clazz) {
        getUtilVolley().request(Request.Method.GET, url, params, modelResponse, clazz);
    }
}
