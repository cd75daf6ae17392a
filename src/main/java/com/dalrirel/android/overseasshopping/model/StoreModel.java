/*
 * Wraps the store endpoints of the server API: loading a buyer's store, followed stores, the store
 * list, a single store, the report summary and shipping categories, plus following, unfollowing,
 * creating and updating stores. Each public method builds its URL from the host-based prefixes,
 * mostly held in fields, and calls the GET, POST, PUT, DELETE or file-upload helper inherited from
 * Model. Follow and unfollow pass the caller's raw JsonResponse through. The loaders wrap the
 * reply in a handler that turns it into a model with Gson and pass null as the second success
 * argument. Error callbacks receive the VolleyError text.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.BuyerStore;
import com.dalrirel.android.overseasshopping.mvp.model.MyFollowStore;
import com.dalrirel.android.overseasshopping.mvp.model.ShippingCategoryiObject;
import com.dalrirel.android.overseasshopping.mvp.model.Store;
import com.dalrirel.android.overseasshopping.mvp.model.StoreSummary;
import com.dalrirel.android.overseasshopping.mvp.model.Stores;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.android.overseasshopping.util.MeasureFileUtil;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreModel extends Model {

    /**
     * Prefix only; loadBuyerStore appends the store id, so for id 7 the path is api/stores/7.
     */
    private String urlBuyerStore = AppConfig.getHost() + "api/stores/";

    /**
     * Ends with the token query key, so loadMyFollowStore can append the raw token value directly.
     */
    private String url_myFollowStore = AppConfig.getHost() + "api/stores/followed?token=";
    private String url_Store = AppConfig.getHost() + "api/stores";
    private String url_followStrore = AppConfig.getHost() + "api/stores/";

    private String url_unfollowStore = AppConfig.getHost() + "api/stores/";
    private String url_StoreOnly = AppConfig.getHost() + "api/stores/";
    private String url_update = AppConfig.getHost() + "api/stores/";
    private String url_create = AppConfig.getHost() + "api/stores";
    /**
     * getSummary appends the current user's store id to this query string.
     */
    private String url_summary =AppConfig.getHost()+"api/reports/summary?store_id=";

    /**
     * GETs one store by id and parses the reply as a BuyerStore; on failure the second error
     * argument is null rather than the message.
     */
    public void loadBuyerStore(int store_id, final IModelResponseComplete<BuyerStore> responseComplete){
        get(urlBuyerStore+store_id, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                BuyerStore model = null;
                model = gson.fromJson(response.toString(), BuyerStore.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), null);
            }
        });
    }

    /**
     * Appends the token to the given prefix and issues a GET with the supplied handler.
     */
    private void fetchMyFollowStore(String url_myFollowStore,String token, UtilVolley.JsonResponse JsonResponse) {
        get(url_myFollowStore+token, JsonResponse);
    }

    /**
     * Parses the followed-stores reply as MyFollowStore; the token goes in the query string, not
     * in a form field.
     */
    public void loadMyFollowStore(String token,final IModelResponse<MyFollowStore> modelResponse) {
        fetchMyFollowStore(url_myFollowStore,token, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                MyFollowStore model = null;
                model = gson.fromJson(response.toString(), MyFollowStore.class);
                modelResponse.onSuccess(model,null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    private void fetchStore(UtilVolley.JsonResponse JsonResponse) {
        get(url_Store, JsonResponse);
    }

    /**
     * Loads the store list from api/stores and parses it into the same MyFollowStore type used for
     * followed stores.
     */
    public void loadStoreIndex(final IModelResponse<MyFollowStore> modelResponse) {
        fetchStore(new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                MyFollowStore model = null;
                model = gson.fromJson(response.toString(), MyFollowStore.class);
                modelResponse.onSuccess(model,null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    private void fetchFollowStore(int id, Map<String, String> params, UtilVolley.JsonResponse JsonResponse) {
        post(url_followStrore + id + "/follow", params, JsonResponse);
    }

    /**
     * POSTs to api/stores/{id}/follow and gives the caller's JsonResponse the reply unparsed.
     */
    public void followStore(int id, Map<String, String> params, UtilVolley.JsonResponse JsonResponse) {
        fetchFollowStore(id, params, JsonResponse);
    }

    /**
     * Convenience form that wraps the token as the only form field.
     */
    public void followStore(int id, String token, UtilVolley.JsonResponse JsonResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        followStore(id, params, JsonResponse);
    }


    private void fetchUnfollowStore(int id, Map<String, String> params, UtilVolley.JsonResponse JsonResponse) {
        delete(url_unfollowStore + id + "/unfollow", params, JsonResponse);
    }

    /**
     * Sends a DELETE to api/stores/{id}/unfollow with the given fields; the reply reaches the
     * caller's JsonResponse unparsed.
     */
    public void deleteFollowStore(int id, Map<String, String> params, UtilVolley.JsonResponse JsonResponse) {
        fetchUnfollowStore(id, params, JsonResponse);
    }

    /**
     * Token-only form of the unfollow call, mirroring followStore.
     */
    public void deleteFollowStore(int id, String token, UtilVolley.JsonResponse JsonResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        deleteFollowStore(id, params, JsonResponse);
    }


    private void fetchStoreOnly(int id, UtilVolley.JsonResponse JsonResponse) {
        get(url_StoreOnly + id, JsonResponse);
    }

    /**
     * GETs api/stores/{id} and parses it as Stores, the type that createStore and the description
     * update also return.
     */
    public void loadStoreOnly(int id, final IModelResponse<Stores> modelResponse) {
        fetchStoreOnly(id, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Stores model = null;
                model = gson.fromJson(response.toString(), Stores.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    private void fetchUpdate(int id, Map<String, String> params, UtilVolley.JsonResponse JsonResponse) {
        put(url_update + id, params, JsonResponse);
    }

    /**
     * Sets only the description and tags, via a PUT to api/stores/{id}. The url_create prefix plus
     * a slash gives the same path as url_update plus the id. Parsing is handed to the base put
     * overload that takes the Stores class.
     */
    public void updateStore(int id, String description, String tags, final IModelResponse<Stores> modelResponse) {
        Map<String,String> params=new HashMap<>();
        params.put("store[description]",description);
        params.put("store[tags]",tags);
        put(url_create+"/"+id, params, modelResponse,Stores.class);
    }

    /**
     * Sends any store fields the caller supplies and parses the reply as Store, unlike the
     * description overload, which yields Stores.
     */
    public void updateStore(int id, Map<String, String> params, final IModelResponse<Store> modelResponse) {
        fetchUpdate(id, params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Store model = null;
                model = gson.fromJson(response.toString(), Store.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * Creates a store in one multipart upload: the text fields go in params and the photo is sent
     * under photoKey.
     */
    public void createStore(String token,String buyer_name,String country,String city,String description,String tags,String photoUrl, String photoKey,String url,final IModelResponse<Stores> modelResponse){

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("store[buyer_name]", buyer_name);
        params.put("store[country]", country);
        params.put("store[city]", city);
        params.put("store[description]", description);
        params.put("store[tags]", tags);
        params.put("store[url]",url);
        // The photo path is first passed through MeasureFileUtil.getLess1MFile, and the file it
        // returns, not the original path, is uploaded.
        File file = MeasureFileUtil.getLess1MFile(photoUrl);
        postFile(url_create, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                modelResponse.onError(volleyError.toString());
            }
        }, new Response.Listener<String>() {
            // This listener receives the body as a String, so Gson parses it directly instead of
            // going through JSONObject.toString.
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Stores model = null;
                model = gson.fromJson(response, Stores.class);
                modelResponse.onSuccess(model, null);
            }
        }, photoKey, file, params);
    }


    /**
     * Reads the store id from the application's user manager at call time, so the report covers
     * whichever store is current then.
     */
    public void getSummary(final IModelResponse<StoreSummary> modelResponse){
        get(url_summary+ BaseApplication.getmUserManager().getStoreId(), new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                StoreSummary model = null;
                model = gson.fromJson(response.toString(), StoreSummary.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }


    /**
     * Builds its URL inline rather than from a field; on error the second argument is an empty
     * string.
     */
    public void getShipping_categories(int storeID, final IModelResponseComplete<ShippingCategoryiObject> responseComplete){

        get(AppConfig.getHost() + "api/stores/" + storeID + "/shipping_categories", new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                ShippingCategoryiObject model = null;
                model = gson.fromJson(response.toString(), ShippingCategoryiObject.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), "");
            }
        });
    }
}
