/*
 * Manages product images: deleting by id or by URL, and uploading a new or replacement image file.
 * To delete by URL it first finds the image among the master images of PhotoUploadHelper's current
 * product data, then sends a DELETE. Uploads first write a processed copy of the picked file to a
 * new timestamped path, then send that copy as the image[attachment] part with store_id form
 * fields. Results reach an IModelResponseComplete as the raw response text, with null model
 * values.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.Images;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.android.overseasshopping.util.ImageHelper;
import com.dalrirel.android.overseasshopping.util.MeasureBitmapUtil;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoRequest extends Model{
    public void deleteImage(int productid, int imageid, int storeid, boolean is_available, final IModelResponseComplete<Object> responseComplete) {
        // For example, product 3, image 9 and store 5 give "api/products/3/images/9?store_id=5",
        // with "&show_unavailable=1" added when the product is not available.
        String url = AppConfig.getHost() + "api/products/" + productid + "/images/" + imageid + "?store_id=" + storeid;
        if (!is_available) {
            url += "&show_unavailable=1";
        }
        delete(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                responseComplete.onSuccess(null, null, response.toString());
            }
            @Override
            public void onError(VolleyError error){
                responseComplete.onError(error.getMessage(), error.toString());
            }
        });
    }
    /**
     * Compares the given URL with each master image's original_url made full by ImageHelper. Only
     * the first match is deleted; if none matches, no request is sent and responseComplete is
     * never called.
     */
    public void deleteImage(String url, IModelResponseComplete<Object> responseComplete){
        for (Images masterImage : PhotoUploadHelper.getProductData().getMaster().getImages()) {
            if (url.equals(ImageHelper.getFullUrl(masterImage.getOriginal_url()))) {
                deleteImage(PhotoUploadHelper.getProductData().getId(), masterImage.getId(), BaseApplication.getmUserManager().getStoreId(), PhotoUploadHelper.getProductData().is_available(), responseComplete);
                break;
            }
        }
    }

    /**
     * As in deleteImage, a product that is not available is sent with show_unavailable=1.
     */
    public void createImage(int productid,int store_id,boolean is_available,String filePath,final IModelResponseComplete<Object> responseComplete){
        Map<String,String> map = new HashMap<String, String>();
        map.put("store_id", ""+store_id);
        if (!is_available) {
            map.put("show_unavailable", "1");
        }
        // The last dot's index (6 for "/a/img.jpg") and the current time in milliseconds go to
        // insertNewStr to form the path of the copy that gets uploaded.
        int lastDotPosition = filePath.lastIndexOf(".");
        String newFilePath = MeasureTextUtil.insertNewStr(filePath, "" + System.currentTimeMillis(), lastDotPosition);
        try {
            // The result of revitionImageSize on the original file is saved to the new path, and
            // the upload below reads that new file, not filePath.
            MeasureBitmapUtil.saveBitmap2file(PhotoUploadHelper.revitionImageSize(filePath), newFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = new File(newFilePath);
        postFile(AppConfig.getHost() + "/api/products/" + productid + "/images", new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                responseComplete.onError(volleyError.toString(), volleyError.getMessage());
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseComplete.onSuccess(null, null, response);
            }
        }, "image[attachment]", file, map);
    }

    /**
     * Follows the same flow as createImage, but sends a PUT to the image's own path. If writing
     * the copy throws IOException, onError gets the exception text and message and nothing is
     * uploaded.
     */
    public void updateImage(int productid,int imageid,int store_id,boolean is_available,String filePath,final IModelResponseComplete<Object> responseComplete){
        Map<String,String> map = new HashMap<String, String>();
        map.put("store_id", ""+store_id);
        if (!is_available) {
            map.put("show_unavailable", "1");
        }
        int lastDotPosition = filePath.lastIndexOf(".");
        String newFilePath = MeasureTextUtil.insertNewStr(filePath, "" + System.currentTimeMillis(), lastDotPosition);
        try {
            MeasureBitmapUtil.saveBitmap2file(PhotoUploadHelper.revitionImageSize(filePath), newFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            responseComplete.onError(e.toString(), e.getMessage());
            return;
        }
        File file = new File(newFilePath);
        putFile(AppConfig.getHost() + "/api/products/" + productid + "/images/"+imageid+"", new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                responseComplete.onError(volleyError.toString(), volleyError.getMessage());
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseComplete.onSuccess(null, null, response);
            }
        }, "image[attachment]", file, map);
    }

}
