/*
 * Wraps one Volley RequestQueue for JSON form requests and multipart uploads, plus an ImageLoader
 * backed by an in-memory LruCache. Every request takes a snapshot of the current headers when it
 * is built, has its params flattened into {key, value} pairs by pairs(), and is sent with Volley's
 * cache turned off. JSON answers are parsed by parseJson into a JSONObject or JSONArray and handed
 * either to a JsonResponse or, through deliverModel, to Gson and an IModelResponse. syncGet skips
 * the queue and runs the same kind of request directly on mNetwork on the calling thread.
 */
package com.dalrirel.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalrirel.interfaces.IModelResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley request queue and image loader of the app, with the default headers sent on every
 * request. Answers are delivered on the main thread.
 */
public class UtilVolley {

    /**
     * Used for URL encoding and request bodies, and as the fallback charset when a response names
     * none.
     */
    private static final String CHARSET = "UTF-8";

    private final RequestQueue mRequestQueue;
    /**
     * A separate network stack, used only by syncGet; queued requests go through the queue's own
     * network.
     */
    private final Network mNetwork = new BasicNetwork(new HurlStack());
    private final ImageLoader mImageLoader;
    /**
     * Every access locks on the map itself; requests get their own copy, so a later addHeader does
     * not change a request that is already built.
     */
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public UtilVolley(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        // An eighth of the heap for decoded images, counted in kilobytes.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in kilobytes to match the limit above: a 1000 x 1000 ARGB_8888
                // bitmap holds 4,000,000 bytes and counts as 3906, and a 64 MB heap gives a limit
                // of 8192.
                return bitmap.getByteCount() / 1024;
            }
        };
        // ImageLoader checks this cache with its own key before fetching and stores each decoded
        // bitmap through putBitmap; the string it passes is that key, not only the bare URL.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Sets or replaces a header sent with every later request; an empty value removes it.
     */
    public void addHeader(String name, String value) {
        synchronized (mHeaders) {
            // A null value is treated like an empty one, so the header stops being copied into new
            // requests.
            if (value == null || value.length() == 0) {
                mHeaders.remove(name);
            } else {
                mHeaders.put(name, value);
            }
        }
    }

    private Map<String, String> copyHeaders() {
        synchronized (mHeaders) {
            // Volley reads headers on its own threads, so each request gets a copy it can read
            // without the lock.
            return new HashMap<String, String>(mHeaders);
        }
    }

    /**
     * A JSON request: GET and DELETE send the params as a query string, POST and PUT as a
     * form-urlencoded body.
     */
    public void request(int method, String url, Map<String, String> params, final JsonResponse jsonResponse) {
        mRequestQueue.add(new JsonBodyRequest(method, url, params, copyHeaders(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                if (result instanceof JSONArray) {
                    // parseJson only gives a JSONObject or a JSONArray; the other argument is an
                    // empty placeholder, so neither is null.
                    jsonResponse.onSuccess(new JSONObject(), (JSONArray) result);
                } else {
                    jsonResponse.onSuccess((JSONObject) result, new JSONArray());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jsonResponse.onError(error);
            }
        }));
    }

    /**
     * Like the JsonResponse form, with the body parsed by Gson: an object body gives
     * onSuccess(model, null), an array body onSuccess(null, models).
     */
    public <T> void request(int method, String url, Map<String, String> params, final IModelResponse<T> modelResponse, final Class<T> clazz) {
        mRequestQueue.add(new JsonBodyRequest(method, url, params, copyHeaders(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                // Gson parsing runs here, in the listener, not on Volley's network thread.
                deliverModel(result, modelResponse, clazz);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A body that is not JSON also arrives here, as the ParseError from
                // parseNetworkResponse.
                modelResponse.onError(error.toString());
            }
        }));
    }

    /**
     * A multipart/form-data request: the params as text parts, then every file under fileKey.
     * The raw body goes to the listener.
     */
    public void upload(int method, String url, Map<String, String> params, String fileKey, List<File> files,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        mRequestQueue.add(new MultipartRequest(method, url, params, fileKey, files, copyHeaders(), listener, errorListener));
    }

    /**
     * The multipart form whose body is parsed by Gson as in request(..., IModelResponse, Class).
     */
    public <T> void upload(int method, String url, Map<String, String> params, String fileKey, List<File> files,
                           final IModelResponse<T> modelResponse, final Class<T> clazz) {
        upload(method, url, params, fileKey, files, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                Object result;
                try {
                    // The multipart answer is raw text, so it is parsed here the same way
                    // JsonBodyRequest parses its body; a non-JSON body reports a ParseError
                    // message and never reaches Gson.
                    result = parseJson(body);
                } catch (JSONException e) {
                    modelResponse.onError(new ParseError(e).toString());
                    return;
                }
                deliverModel(result, modelResponse, clazz);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * Blocking GET on the calling thread. A failed request or a body that is not a JSON object
     * throws JSONException.
     */
    public JSONObject syncGet(String url, Map<String, String> params) throws JSONException {
        // No listeners are needed: the request is never queued and only supplies the method, URL,
        // headers and body to mNetwork.
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, params, copyHeaders(), null, null);
        NetworkResponse response;
        try {
            // performRequest blocks until the answer arrives and throws VolleyError on a failing
            // status or connection problem, so it cannot run on the main thread.
            response = mNetwork.performRequest(request);
        } catch (VolleyError error) {
            throw new JSONException(error.toString());
        }
        Object result = parseJson(bodyString(response));
        // An empty body parses as an empty JSONObject and passes; a JSON array body is rejected
        // here.
        if (!(result instanceof JSONObject)) {
            throw new JSONException("Not a JSON object: " + result);
        }
        return (JSONObject) result;
    }

    private static <T> void deliverModel(Object result, IModelResponse<T> modelResponse, Class<T> clazz) {
        Gson gson = new Gson();
        T model = null;
        ArrayList<T> models = null;
        try {
            // The parsed shape picks the Gson target: an array becomes ArrayList of clazz through
            // a parameterized TypeToken, an object becomes a single clazz.
            if (result instanceof JSONArray) {
                models = gson.fromJson(result.toString(), TypeToken.getParameterized(ArrayList.class, clazz).getType());
            } else {
                model = gson.fromJson(result.toString(), clazz);
            }
        } catch (RuntimeException e) {
            modelResponse.onError(e.toString());
            return;
        }
        modelResponse.onSuccess(model, models);
    }

    private static String bodyString(NetworkResponse response) {
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to UTF-8
            // when none is named.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
        } catch (UnsupportedEncodingException e) {
            // A named charset the platform does not know falls back to the platform default.
            return new String(response.data);
        }
    }

    /**
     * An empty body counts as an empty object.
     */
    private static Object parseJson(String body) throws JSONException {
        // A whitespace-only body also counts as empty.
        if (body.trim().length() == 0) {
            return new JSONObject();
        }
        // nextValue reads only the first value; a bare string, number or boolean is rejected just
        // below.
        Object result = new JSONTokener(body).nextValue();
        if (!(result instanceof JSONObject) && !(result instanceof JSONArray)) {
            throw new JSONException("Not JSON: " + body);
        }
        return result;
    }

    /**
     * All params as {key, value} pairs: the map's entries, then VolleyParams' repeated entries in
     * order. Null values are left out.
     */
    private static List<String[]> pairs(Map<String, String> params) {
        List<String[]> pairs = new ArrayList<String[]>();
        if (params != null) {
            // For a VolleyParams these are the put() entries, in insertion order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new String[]{entry.getKey(), entry.getValue()});
            }
            if (params instanceof VolleyParams) {
                // The add() entries come after, so repeated keys keep the order they were added
                // in.
                pairs.addAll(((VolleyParams) params).getAddedParams());
            }
        }
        // Walking backwards means a removal does not shift entries still to be checked; for
        // example {a,1},{b,null},{c,3} leaves {a,1},{c,3}.
        for (int i = pairs.size() - 1; i >= 0; i--) {
            if (pairs.get(i)[1] == null) {
                pairs.remove(i);
            }
        }
        return pairs;
    }

    private static String encode(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8 and joined with '&': {q, "a b"} then
                // {n, "1"} give q=a+b&n=1.
                sb.append(URLEncoder.encode(pair[0], CHARSET)).append('=').append(URLEncoder.encode(pair[1], CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // thrown.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Percent-encodes the characters a URL may not hold as they are (spaces, quotes, braces,
     * non-ASCII), as the platform's HTTP client does; '%' escapes already in the URL stay.
     */
    private static String escapeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : url.getBytes(CHARSET)) {
                // Masking turns the signed byte into 0 to 255, so UTF-8 bytes of 0x80 and up are
                // escaped instead of being read as negative.
                int c = b & 0xff;
                // A space (0x20) becomes %20 and é, whose UTF-8 bytes are C3 A9, becomes %C3%A9;
                // '%' is not in the set, so an escape such as %2F passes unchanged.
                if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                    sb.append('%').append(String.format("%02X", c));
                } else {
                    sb.append((char) c);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String buildUrl(int method, String url, Map<String, String> params) {
        // Only GET and DELETE get a query string; POST and PUT send the same pairs through
        // getBody.
        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            String query = encode(pairs(params));
            if (query.length() > 0) {
                // Appends with '&' when the URL already has a query: "/list?page=1" with {size,
                // 10} becomes "/list?page=1&size=10".
                url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        // Escaping runs after the query is joined; URLEncoder output holds none of the escaped
        // characters, so the query is left as it is.
        return escapeUrl(url);
    }

    /**
     * The params as {key, value} pairs, the given headers, no caching.
     */
    private abstract static class FormRequest<T> extends Request<T> {
        final Map<String, String> mHeaders;
        final List<String[]> mPairs;
        final Response.Listener<T> mListener;

        FormRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                    Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mHeaders = headers;
            // The pairs are built once here, so later changes to the params map do not reach this
            // request.
            mPairs = pairs(params);
            mListener = listener;
            // Turns off Volley's cache for every form and upload request.
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The header copy taken when the request was built.
            return mHeaders;
        }

        @Override
        protected void deliverResponse(T response) {
            // syncGet passes a null listener, but its request is never queued, so this is not
            // reached for it.
            mListener.onResponse(response);
        }
    }

    /**
     * Answers with a JSONObject or a JSONArray.
     */
    private static class JsonBodyRequest extends FormRequest<Object> {

        JsonBodyRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                        Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            // buildUrl runs before the superclass gets the URL, so GET and DELETE carry the query;
            // the params are still passed on for the body pairs.
            super(method, buildUrl(method, url, params), params, headers, listener, errorListener);
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=" + CHARSET;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Volley asks for a body only on POST and PUT; GET and DELETE carry the params in the URL.
            try {
                // The same encoding as the query string, with the null-valued pairs already
                // dropped.
                return encode(mPairs).getBytes(CHARSET);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(parseJson(bodyString(response)), HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException e) {
                // Volley hands the ParseError to the error listener instead of the success
                // listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * multipart/form-data: text parts first, then one part per file, all files under one key.
     */
    private static class MultipartRequest extends FormRequest<String> {
        /**
         * Fixed once at construction, so getBodyContentType and getBody use the same boundary.
         */
        private final String mBoundary = "----UtilVolley" + System.currentTimeMillis();
        private final String mFileKey;
        private final List<File> mFiles;

        MultipartRequest(int method, String url, Map<String, String> params, String fileKey, List<File> files,
                         Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Uploads get no query string; only escapeUrl is applied, and the params go into the
            // body as text parts.
            super(method, escapeUrl(url), params, headers, listener, errorListener);
            mFileKey = fileKey;
            mFiles = files;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + mBoundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                for (String[] pair : mPairs) {
                    // Each text part is a boundary line, a Content-Disposition naming the key, a
                    // blank line, then the value and a CRLF.
                    out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0]
                            + "\"\r\n\r\n" + pair[1] + "\r\n").getBytes(CHARSET));
                }
                for (File file : mFiles) {
                    // The type is guessed from the file-name extension; a name it cannot map gives
                    // null, and application/octet-stream is used instead.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + mFileKey
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(CHARSET));
                    // Every file is read whole into the in-memory body, 8 KB at a time.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at the end of the file, which stops the loop.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // The CRLF closes the file's content before the next boundary line.
                    out.write("\r\n".getBytes(CHARSET));
                }
                // The closing boundary has two trailing dashes, which ends the multipart body.
                out.write(("--" + mBoundary + "--\r\n").getBytes(CHARSET));
            } catch (IOException e) {
                // Volley's dispatcher turns this into a VolleyError for the error listener.
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is passed on as text decoded with the response's charset; the Gson upload
            // overload parses it.
            return Response.success(bodyString(response), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * From request(), only one of the two arguments carries data; the other is empty, not null.
     */
    public interface JsonResponse {
        void onSuccess(JSONObject response, JSONArray responseArray);

        void onError(VolleyError error);
    }
}
