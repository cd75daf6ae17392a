/*
 * Loads location data for pickers: a list of states, and a single country together with its nested
 * cities. Both requests parse the JSON object reply with Gson and hand the result to
 * IModelResponseComplete along with the raw response text. On failure, the error message and its
 * full string form are passed to onError.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.Country;
import com.dalrirel.android.overseasshopping.mvp.model.State;
import com.dalrirel.android.overseasshopping.mvp.model.StateWrapper;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaRequest extends Model{

    /**
     * Base path for the area endpoints; loadState and loadCity each append their own resource path
     * to it.
     */
    private String url = AppConfig.getHost() +"api/";

    public void loadState(final IModelResponseComplete<State> ResponseComplete) {
        get(url + "states", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                StateWrapper model = gson.fromJson(response.toString(),StateWrapper.class);
                // The result is delivered as a list with a null single model.
                ArrayList<State> models = model.getStates();
                    // The states come from the wrapper's list, so a reply without that list passes
                    // on whatever getStates returns.
                    ResponseComplete.onSuccess(null,models,response.toString());
            }
            @Override
            public void onError(VolleyError error) {
                ResponseComplete.onError(error.getMessage(),error.toString());
            }
        });
    }

    /**
     * Requests countries/{countryId} with show_city=true and delivers the Country as the single
     * model; a Country holding states and their cities is what DynamicPicker.initData searches by
     * state name.
     */
    public void loadCity(int countryId,final IModelResponseComplete<Country> ResponseComplete) {
        get(url + "countries/" + countryId +"?show_city=true", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                Country model = gson.fromJson(response.toString(),Country.class);
                ResponseComplete.onSuccess(model,null,response.toString());
            }
            @Override
            public void onError(VolleyError error) {
                ResponseComplete.onError(error.getMessage(),error.toString());
            }
        });
    }
}
