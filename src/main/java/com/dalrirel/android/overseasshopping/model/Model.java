/*
 * Base for the app's models: its protected helpers let a subclass send an HTTP call by method,
 * URL, params and callback without touching the network layer. Each helper fetches the
 * application's UtilVolley and forwards its arguments; the overloads differ only in callback form,
 * a raw JsonResponse, an IModelResponse typed by a Class, or String listeners for multipart
 * uploads. Single-file uploads go through asList, so a null file becomes an empty file list.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;
import com.dalrirel.network.VolleyParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's models: requests go through the application's UtilVolley, which carries the
 * Authorization header, and answer on the main thread.
 */
public class Model {

    /**
     * Looked up on every call rather than held in a field, so each request uses whatever instance
     * BaseApplication returns at that moment.
     */
    private UtilVolley getUtilVolley() {
        return BaseApplication.getUtilVolley();
    }

    /**
     * A GET without params; null is passed on as the params map.
     */
    protected void get(String url, UtilVolley.JsonResponse jsonResponse) {
        get(url, null, jsonResponse);
    }

    protected void get(String url, Map<String, String> params, UtilVolley.JsonResponse jsonResponse) {
        getUtilVolley().request(Request.Method.GET, url, params, jsonResponse);
    }

    protected void post(String url, Map<String, String> params, UtilVolley.JsonResponse jsonResponse) {
        getUtilVolley().request(Request.Method.POST, url, params, jsonResponse);
    }

    protected void put(String url, Map<String, String> params, UtilVolley.JsonResponse jsonResponse) {
        getUtilVolley().request(Request.Method.PUT, url, params, jsonResponse);
    }

    protected void delete(String url, Map<String, String> params, UtilVolley.JsonResponse jsonResponse) {
        getUtilVolley().request(Request.Method.DELETE, url, params, jsonResponse);
    }

    /**
     * clazz fixes T, the type that modelResponse is declared to receive.
     */
    protected <T> void get(String url, Map<String, String> params, IModelResponse<T> modelResponse, Class<T> clazz) {
        getUtilVolley().request(Request.Method.GET, url, params, modelResponse, clazz);
    }

    protected <T> void post(String url, Map<String, String> params, IModelResponse<T> modelResponse, Class<T> clazz) {
        getUtilVolley().request(Request.Method.POST, url, params, modelResponse, clazz);
    }

    protected <T> void put(String url, Map<String, String> params, IModelResponse<T> modelResponse, Class<T> clazz) {
        getUtilVolley().request(Request.Method.PUT, url, params, modelResponse, clazz);
    }

    /**
     * Multipart PUT; a null file sends the text params only.
     */
    protected <T> void put(String url, Map<String, String> params, String fileKey, File file, IModelResponse<T> modelResponse, Class<T> clazz) {
        getUtilVolley().upload(Request.Method.PUT, url, params, fileKey, asList(file), modelResponse, clazz);
    }

    /**
     * The error listener comes before the success listener in this signature but after it in the
     * upload call, so callers must keep this order.
     */
    protected void postFile(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String fileKey, File file, Map<String, String> params) {
        getUtilVolley().upload(Request.Method.POST, url, params, fileKey, asList(file), listener, errorListener);
    }

    protected void putFile(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String fileKey, File file, Map<String, String> params) {
        getUtilVolley().upload(Request.Method.PUT, url, params, fileKey, asList(file), listener, errorListener);
    }

    /**
     * Multipart with every file under fileKey; method is a Request.Method value.
     */
    protected void uploadingFiles(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String fileKey, List<File> files, VolleyParams params) {
        // Takes VolleyParams rather than a Map, unlike the other helpers.
        getUtilVolley().upload(method, url, params, fileKey, files, listener, errorListener);
    }

    /**
     * Always a new mutable list: one element for a file, none for null, so asList(null).size() is
     * 0.
     */
    private static List<File> asList(File file) {
        List<File> files = new ArrayList<File>();
        if (file != null) {
            files.add(file);
        }
        return files;
    }
}
