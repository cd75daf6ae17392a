/*
 * Talks to the server's user endpoints: updating the current user's nickname and avatar, loading
 * that user, checking whether the session token is still accepted, and validating a username and
 * password. The user id comes from the application's user manager at call time. Replies are parsed
 * with Gson or, for the token check, inspected for an error key before reaching the listener.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.extra.interfaces.OnRequestListener;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.User;
import com.dalrirel.android.overseasshopping.mvp.model.UserMine;
import com.dalrirel.android.overseasshopping.mvp.model.UserValidate;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends Model {
    /**
     * Prefix ending in a slash; callers append a user id, mine, or validate.json.
     */
    private final String url = AppConfig.getHost()+"api/users/";

    /**
     * Only non-null arguments are sent: a null nickname leaves out its field, and a null
     * avatarPath leaves the avatar file null when it is passed to the multipart put under
     * user[avatar].
     */
    public void update(String nickname, String avatarPath, IModelResponse<UserMine> onModelResponse) {
        String updateUrl = url + BaseApplication.getmUserManager().getUserId();
        File avatar = null;

        Map<String, String> params = new HashMap<>();
        if (nickname != null) {
            params.put("user[nickname]", nickname);
        }
        if (avatarPath != null) {
            avatar = new File(avatarPath);
        }
        put(updateUrl, params, "user[avatar]", avatar, onModelResponse, UserMine.class);
    }

    public void show(final IModelResponse<User> modelResponse) {
        get(url + BaseApplication.getmUserManager().getUserId(), new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                User model = null;
                model = gson.fromJson(response.toString(), User.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * The server can answer with HTTP success but put an error key in the body. That case goes to
     * onResponseError with the error text and the full body; anything else goes to onSuccess with
     * only the raw body.
     */
    public void checkToken(final OnRequestListener<?> listener) {
        get(url + "mine", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                if (response.has("error")) {
                    try {
                        listener.onResponseError(response.getString("error"), response.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onSuccess(null, null, response.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // VolleyError.toString is the bare class name only when the message is null, so
                // this branch needs an AuthFailureError without a message. It reports a fixed
                // message; other failures go to onNetError.
                if (error.toString().equals("com.android.volley.AuthFailureError")) {
                    listener.onResponseError("登录时长已过期", "");
                } else {
                    listener.onNetError(error.toString(), error.getMessage());
                }
            }
        });
    }
    /*
    *  校验登陆密码
    * */
    public void validatePwd(String name, String pwd, final IModelResponseComplete<UserValidate> responseComplete){
        Map<String, String> map = new HashMap<>();
        map.put("username", name);
        map.put("pwd", pwd);
        // Posts the username and password as form fields; the error callback gets the message
        // first and toString second, the reverse of checkToken's onNetError.
        post(url + "validate.json", map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                UserValidate model = null;
                model = gson.fromJson(response.toString(), UserValidate.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.getMessage(), error.toString());
            }
        });
    }
}
