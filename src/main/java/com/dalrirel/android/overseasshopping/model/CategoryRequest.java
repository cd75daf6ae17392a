/*
 * Fetches the category tree from the taxons endpoint of taxonomy 1 and parses the JSON object
 * reply with Gson into one Category. The category and the raw response text go to the callback. On
 * failure, error.toString() is passed first and an empty string second.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.Category;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryRequest extends Model {

    public void loadCategoryData(final IModelResponseComplete<Category> ResponseComplete) {
        get(AppConfig.getHost() +"api/taxonomies/1/taxons.json",new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Category category = gson.fromJson(response.toString(),Category.class);
                ResponseComplete.onSuccess(category,null,response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                ResponseComplete.onError(error.toString(),"");
            }
        });
    }
}
