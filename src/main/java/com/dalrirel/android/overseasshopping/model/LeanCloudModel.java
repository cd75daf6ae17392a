/*
 * Fetches a signed result for a conversation action. loadLean puts the token and the conversation
 * parameters into one GET URL, maps the JSON object reply onto a Lean with Gson and hands it to
 * the caller. Network errors reach the caller as their toString text.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.Lean;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeanCloudModel extends Model {
    private String url = AppConfig.getHost() + "api/conv_sign?token=";

    /**
     * The query order is token, conv_id, target_ids, action_name. For example, token "t" and
     * conv_id 7 give "...api/conv_sign?token=t&conv_id=7&target_ids=..." with the remaining two
     * values appended after.
     */
    public void loadLean(String token, int conv_id, String target_ids, String action_name, final IModelResponse<Lean> modelResponse) {
        get(url + token + "&conv_id=" + conv_id + "&target_ids=" + target_ids + "&action_name=" + action_name, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Lean model = gson.fromJson(response.toString(), Lean.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }

        });
    }

}
