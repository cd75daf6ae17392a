/*
 * Wraps the product endpoints: one product, the index, the followed list, following and
 * unfollowing, properties, updates and creation with images. Reads send a GET through a private
 * fetch helper and map the JSON reply with Gson onto Product or ProductWrapObject. Follow and
 * unfollow hand the caller's JsonResponse straight to a PUT or DELETE. Writes add store_id to the
 * form and report through IModelResponseComplete with the raw reply text and, for product replies,
 * the parsed Product. Creation writes a timestamped copy of each existing image file before a
 * multipart POST.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.mvp.model.ProductWrapObject;
import com.dalrirel.android.overseasshopping.mvp.model.Product_properties;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.android.overseasshopping.util.MeasureBitmapUtil;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;
import com.dalrirel.network.VolleyParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductModel extends Model {
    private String url_product = AppConfig.getHost() + "api/products/";

    /**
     * For example, id 42 gives "api/products/42", with no .json suffix, unlike the index URL.
     */
    private void fetchProduct(int id, UtilVolley.JsonResponse JsonResponse){
        get(url_product + id, JsonResponse);
    }
    public void loadProduct(int id, final IModelResponse<Product> modelResponse){
        fetchProduct(id, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray){
                Gson gson = new Gson();
                Product model = gson.fromJson(response.toString(), Product.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error){
                modelResponse.onError(error.toString());
            }
        });
    }


    private String url_products = AppConfig.getHost() + "api/products.json";
    private void fetchProductsIndex(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        get(url_products, params, JsonResponse);
    }

    /**
     * The params map goes to the base GET on products.json; loadProductData builds one such map
     * for a store's listing.
     */
    public void showProductsIndex(Map<String, String> params, final IModelResponse<ProductWrapObject> modelResponse){
        fetchProductsIndex(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray){
                Gson gson = new Gson();
                ProductWrapObject model = gson.fromJson(response.toString(), ProductWrapObject.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error){
                modelResponse.onError(error.toString());
            }
        });
    }

    private String url_ProductFollow = AppConfig.getHost() + "api/products/followed?token=";

    private void fetchProductFollow(String token, UtilVolley.JsonResponse jsonResponse){
        get(url_ProductFollow + token, jsonResponse);
    }
    /**
     * The token is appended directly after "token=" in the URL, so "abc" gives
     * "api/products/followed?token=abc".
     */
    public void loadProductFollow(String token, final IModelResponse<ProductWrapObject> modelResponse){
        fetchProductFollow(token, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray){
                Gson gson = new Gson();
                ProductWrapObject model = gson.fromJson(response.toString(), ProductWrapObject.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error){
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * Following puts to "api/products/{id}/follow", the product's own resource, as unfollow below.
     */
    private String url_DoProductFollow = AppConfig.getHost() + "api/products/";
    private void fetchDoProductFollow(int id, String token, UtilVolley.JsonResponse JsonResponse){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        put(url_DoProductFollow + id + "/follow", params, JsonResponse);
    }

    /**
     * Returns nothing itself: the caller's JsonResponse receives the PUT reply unparsed, and the
     * token travels in the form, not the URL.
     */
    public void followProduct(int id, String token, UtilVolley.JsonResponse JsonResponse){
        fetchDoProductFollow(id, token, JsonResponse);
    }

    private String url_deleteProductFollow = AppConfig.getHost() + "api/products/";
    /**
     * Unfollow goes to "api/products/{id}/unfollow".
     */
    public void deleteFollowProduct(int id, String token, UtilVolley.JsonResponse JsonResponse){
        // The token goes in the params map handed to delete, and the reply reaches the caller's
        // JsonResponse as it is.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        delete(url_deleteProductFollow + id + "/unfollow", params, JsonResponse);
    }

    /**
     * Lists a store's products one page at a time, sorted by available_on descending. Only
     * saleState 1 changes the query, adding q[available_on_null]=1 and show_unavailable=1. So page
     * 2, store 5 and saleState 1 send five entries, and any other saleState sends three.
     */
    public void loadProductData(int page, int saleState, int storeId, IModelResponse<ProductWrapObject> response) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("q[stores_id_eq]", "" + storeId);
        params.put("q[s]", "available_on+desc");
        if (saleState == 1) {
            params.put("q[available_on_null]", "1");
            params.put("show_unavailable", "1");
        }
        showProductsIndex(params, response);
    }

    /**
     * The caller's params map gains store_id, so it must be mutable and still holds that entry
     * after the call. On error, the second onError argument is an empty string.
     */
    public void createProductProperties(int productID, int storeId, Map<String, String> params, final IModelResponseComplete<Product_properties> responseComplete) {
        params.put("store_id", "" + storeId);
        post(AppConfig.getHost() + "api/products/" + productID + "/product_properties", params, new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                responseComplete.onSuccess(null, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), "");
            }
        });
    }

    /**
     * Adds store_id to the caller's map in place, as createProductProperties does, but sends a PUT
     * to the property's own path. On error, onError gets the error's message as its second
     * argument.
     */
    public void updateProductPropertis(int productId, int storeId, int product_property_id, Map<String, String> params, final IModelResponseComplete<Product_properties> responseComplete) {
        params.put("store_id", "" + storeId);
        put(AppConfig.getHost()+"api/products/" + productId + "/product_properties/"+product_property_id,params,new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                responseComplete.onSuccess(null, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), error.getMessage());
            }
        });
    }

    /**
     * Unlike the property methods, the reply is also mapped to a Product and passed as the first
     * onSuccess argument, along with the raw text.
     */
    public void updateProduct(int productId, VolleyParams map, final IModelResponseComplete<Product> responseComplete) {
        put(AppConfig.getHost()+"api/products/"+productId, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Product model = gson.fromJson(response.toString(), Product.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.toString(), "");
            }
        });
    }
    /**
     * available_on is sent as the integer's text, so 1 gives product[available_on]=1, and only the
     * value 1 also adds show_unavailable=1.
     */
    public void updateProductAvailable(int productId, int store_id, int available_on, final IModelResponseComplete<Product> responseComplete) {
        VolleyParams map = new VolleyParams();
        map.put("store_id", "" + store_id);
        map.put("product[available_on]", "" + available_on);
        if (available_on == 1) {
            map.put("show_unavailable", "1");
        }
        updateProduct(productId, map, responseComplete);
    }

    /**
     * The fixed product fields and store_id are added to the caller's VolleyParams, which keeps
     * them after the call.
     */
    public void postCreateProduct(List<String> bitmapUrlList,int storeId,String name,String price,String shipping_category_id,String fileKey,VolleyParams params,final IModelResponseComplete<Product> responseComplete){
        params.add("store_id", "" + storeId);
        params.add("product[name]",name);
        params.add("product[price]", price);
        params.add("product[shipping_category_id]", shipping_category_id);
        List<File> files = new ArrayList<File>();
        // Paths whose file does not exist are skipped with no report, so files may be shorter than
        // bitmapUrlList or even empty, and the POST is still sent. Files that do exist keep their
        // list order.
        for(int i=0;i<bitmapUrlList.size();i++){
            String filePath = bitmapUrlList.get(i);
            File file =new File(filePath);
            if(file.exists()){
                int lastDotPosition = filePath.lastIndexOf(".");
                filePath = MeasureTextUtil.insertNewStr(filePath, "" + System.currentTimeMillis(), lastDotPosition);
                try {
                    // The original path bitmapUrlList.get(i) is read here because filePath already
                    // names the timestamped copy, and the copy is what gets added to files.
                    MeasureBitmapUtil.saveBitmap2file(PhotoUploadHelper.revitionImageSize(bitmapUrlList.get(i)), filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                file = new File(filePath);
                files.add(file);
            }

        }
        // All files are sent under the same fileKey part name, and the string reply is mapped to a
        // Product with Gson.
        uploadingFiles(Request.Method.POST,AppConfig.getHost()+"api/products", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                responseComplete.onError(volleyError.toString(), "");
            }
        },new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Product model = gson.fromJson(response, Product.class);
                responseComplete.onSuccess(model, null, response);
            }
        },fileKey,files,params);
    }
}
