/*
 * Loads help topics and their content as JSON arrays and delivers them as lists. Both methods read
 * the array form of the reply, parse it with Gson into an ArrayList through a TypeToken, and call
 * onSuccess with a null single model and the list. Failures are passed on as error.toString().
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrirel.android.overseasshopping.mvp.model.Help;
import com.dalrirel.android.overseasshopping.mvp.model.HelpContent;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpModle extends Model {

    /**
     * A fixed absolute address, not built from AppConfig.getHost() like the other request classes.
     */
    private final String url="http://www.shopping.example/data/common/files/627/get";

    public void show(final com.dalrirel.interfaces.IModelResponse<Help> modelResponse) {
        get(url,new com.dalrirel.network.UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                // Parses responseArray rather than response, so this works only when the JSON
                // reply arrives as a top-level array.
                ArrayList<Help> models = gson.fromJson(responseArray.toString(), new TypeToken<ArrayList<Help>>() {}.getType());
                modelResponse.onSuccess(null,models);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });

    }

    /**
     * The url parameter shadows the field, so content comes from the caller's address, not from
     * the fixed help list URL.
     */
    public void getContent(String url,final com.dalrirel.interfaces.IModelResponse<HelpContent> modelResponse) {

        get(url,new com.dalrirel.network.UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                // Both response and responseArray are dereferenced here, so both must be non-null
                // for parsing to be reached.
                Log.d("HelpModle", response.toString());
                Log.d("HelpModle", responseArray.toString());

                Gson gson = new Gson();
                ArrayList<HelpContent> models = gson.fromJson(responseArray.toString(), new TypeToken<ArrayList<HelpContent>>() {
                }.getType());
                modelResponse.onSuccess(null, models);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });


    }




}
