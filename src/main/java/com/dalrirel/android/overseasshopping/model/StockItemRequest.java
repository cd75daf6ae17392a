/*
 * Sends stock item updates to the server. The short update overload delegates to the full one with
 * the force flag off. The full one builds form fields, issues a PUT to the stock item under its
 * stock location, and converts the JSON reply into a Stock_item for the callback.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.Stock_item;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockItemRequest extends Model {

    /**
     * Same as the full update with keepInputCount false, so no force field is sent.
     */
    public void update(int storeid, int stock_location_id, int stock_item_id, int count_on_hand, boolean backorderable, final IModelResponseComplete<Stock_item> responseComplete) {
        update(false, storeid, stock_location_id, stock_item_id, count_on_hand, backorderable, responseComplete);
    }

    public void update(boolean keepInputCount, int storeid, int stock_location_id, int stock_item_id, int count_on_hand, boolean backorderable, final IModelResponseComplete<Stock_item> responseComplete) {
        Map<String, String> params = new HashMap<>();
        params.put("store_id", "" + storeid);
        // The force field is added only when keepInputCount is true; otherwise it is left out
        // rather than sent as 0.
        if (keepInputCount) {
            params.put("stock_item[force]", "1");
        }
        params.put("stock_item[count_on_hand]", "" + count_on_hand);
        // The boolean is always sent, as 1 or 0, so false explicitly clears backorderable.
        if (backorderable) {
            params.put("stock_item[backorderable]", "1");
        } else {
            params.put("stock_item[backorderable]", "0");
        }
        put(AppConfig.getHost() + "api/stock_locations/" + stock_location_id + "/stock_items/" + stock_item_id, params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Stock_item model = null;
                model = gson.fromJson(response.toString(), Stock_item.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), error.getMessage());
            }
        });
    }
}
