/*
 * Creates, updates and deletes product variants on the server. Create and update send the same
 * form fields: the current store id, the price, and one option whose name is a fixed label and
 * whose value is the caller's text. They send these by POST or PUT and parse the reply into a
 * Variant. Delete sends the store id in the query string and returns no model.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.Variant;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VariantRequest extends Model {

    public void create(int product_id, String value, String price, final IModelResponseComplete<Variant> responseComplete) {
        String url = AppConfig.getHost() + "api/products/" + product_id + "/variants";
        Map<String, String> params = new HashMap<>();
        // The store is taken from the logged-in user's state at call time, not passed in by the
        // caller.
        params.put("store_id", "" + BaseApplication.getmUserManager().getStoreId());
        params.put("variant[price]", price);
        // The empty brackets mark an array entry, so the value and name together form a single
        // option object; because they are map keys, only one option can be sent per request.
        params.put("variant[options][][value]", value);
        params.put("variant[options][][name]", "规格");
        post(url, params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Variant model = null;
                model = gson.fromJson(response.toString(), Variant.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), error.getMessage());
            }
        });
    }

    /**
     * Same fields as create, sent by PUT to the variant's own path under its product.
     */
    public void update(int product_id, int variant_id, String value, String price, final IModelResponseComplete<Variant> responseComplete) {
        String url = AppConfig.getHost() + "api/products/" + product_id + "/variants/" + variant_id;
        Map<String, String> params = new HashMap<>();
        params.put("store_id", "" + BaseApplication.getmUserManager().getStoreId());
        params.put("variant[price]", price);
        params.put("variant[options][][value]", value);
        params.put("variant[options][][name]", "规格");
        put(url, params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Variant model = null;
                model = gson.fromJson(response.toString(), Variant.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), error.getMessage());
            }
        });
    }


    public void delete(int product_id, int variant_id, final IModelResponseComplete<Variant> responseComplete) {
        // The store id goes in the query string because the DELETE is sent with null params.
        String url = AppConfig.getHost() + "api/products/" + product_id + "/variants/" + variant_id + "?store_id=" + BaseApplication.getmUserManager().getStoreId();
        delete(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                // A delete reply carries no variant, so the model is null and only the raw body is
                // passed on.
                responseComplete.onSuccess(null, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), error.getMessage());
            }
        });
    }
}
