/*
 * Asks the version server for Android app releases newer than a given version number and hands
 * back the parsed list. The constructor builds the number into a query URL once; show then fetches
 * that URL and reads the versions array from the reply.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrirel.android.overseasshopping.mvp.model.Version;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionModel extends Model {
    private String url = AppConfig.getVersionHost();
    /**
     * App identifier written unquoted into the where filter of the query.
     */
    private String APP = "1";

    public VersionModel(String number) {
        // The where JSON keeps versions whose number is greater than the given string, for this
        // app and Android, sorted by number descending; the space in the sort value is already
        // percent-encoded as %20.
        url = url + "versions.json?where={\"number\":{\">\":" + "\"" + number + "\"},\"app\":" + APP + ",\"os_type\":\"android\",\"sort\":\"number%20desc\"}";
    }

    public void show(final IModelResponse<Version> modelResponse) {
        get(url, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Log.d("VersionModel", response.toString());
                try {
                    // Results sit under "versions"; a missing key or a parse failure goes to
                    // onError.
                    String version = response.getString("versions");
                    Log.d("VersionModel", version);
                    Gson gson = new Gson();
                    ArrayList<Version> models = gson.fromJson(version,new TypeToken<ArrayList<Version>>(){}.getType());
                    // The list goes in the second argument; the single-model slot is null.
                    modelResponse.onSuccess(null, models);
                } catch (Exception e) {
                    e.printStackTrace();
                    modelResponse.onError(e.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("VersionModel", error.toString());
                modelResponse.onError(error.toString());
            }
        });
    }

}
