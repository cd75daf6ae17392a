/*
 * Wraps the account endpoints: logout, login, signup and phone activation. Each public method
 * either builds a form map from plain arguments and delegates to its map overload, or passes a
 * callback to a private fetch helper that picks the HTTP verb (GET, POST or PUT) for a fixed URL
 * under AppConfig.getHost(). Successful JSON replies are mapped with Gson onto UserAndClaims or
 * User and passed on with a null second argument, and failures reach onError as a string. Login
 * and phone activation also turn some successful replies into errors.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.User;
import com.dalrirel.android.overseasshopping.mvp.model.UserAndClaims;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends Model{

    private String url_logout = AppConfig.getHost() + "logout.js";
    private void fetchLogout(UtilVolley.JsonResponse JsonResponse){
        get(url_logout, JsonResponse);
    }
    /**
     * Hands the caller's own JsonResponse straight to a GET on logout.js, so the reply is not
     * parsed here.
     */
    public void loadLogout(UtilVolley.JsonResponse JsonResponse){
        fetchLogout(JsonResponse);
    }

    private String url_Login = AppConfig.getHost() + "login.js";
    private void fetchLogin(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        post(url_Login, params, JsonResponse);
    }

    public void login(Map<String, String> params, final IModelResponse<UserAndClaims> modelResponse){
        fetchLogin(params, new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray){
                // A reply that decodes but carries an "error" or "errors" key goes through this
                // callback's own onError with a fresh VolleyError. The caller then sees onError
                // with that error's toString instead of a UserAndClaims, and return skips the Gson
                // step.
                if (response.has("errors") || response.has("error")) {
                    VolleyError error = new VolleyError();
                    onError(error);
                    return;
                }
                Gson gson = new Gson();
                UserAndClaims model = gson.fromJson(response.toString(), UserAndClaims.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error){
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * Puts the credentials under the nested login and password form keys the login endpoint reads,
     * then posts them through the map overload.
     */
    public void login(String login, String password, IModelResponse<UserAndClaims> modelResponse){
        Map<String, String> params = new HashMap<String, String>();
        params.put("spree_user[login]", login);
        params.put("spree_user[password]", password);
        login(params, modelResponse);
    }

    private String url_signup = AppConfig.getHost() + "signup.json";
    private void fetchSignup(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        post(url_signup, params, JsonResponse);
    }

    /**
     * Unlike login, no error-key check is made here, so any JSON object reply is mapped to a User.
     */
    public void signup(Map<String, String> params, final IModelResponse<User> modelResponse){
        fetchSignup(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray){
                Gson gson = new Gson();
                User model = gson.fromJson(response.toString(), User.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error){
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * Uses the same two form keys as login(String, String), but posts to signup.json.
     */
    public void signup(String login, String password, IModelResponse<User> modelResponse){
        Map<String, String> params = new HashMap<String, String>();
        params.put("spree_user[login]", login);
        params.put("spree_user[password]", password);
        signup(params, modelResponse);
    }


    private String url_PhoneActive = AppConfig.getHost() + "activate_phone.json";
    private void fetchPhoneActive(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        put(url_PhoneActive, params, JsonResponse);
    }

    /**
     * Sent as a PUT, and the reply is mapped to a User only after the "user" object check below
     * succeeds.
     */
    public void activePhone(Map<String, String> params,  final IModelResponse<User> modelResponse){
        fetchPhoneActive(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray){
                // If "user" is absent modelResponse gets onError.
                try {
                    // throws when the response carries no "user" object
                    response.getJSONObject("user");
                    Gson gson = new Gson();
                    User model = gson.fromJson(response.toString(), User.class);
                    modelResponse.onSuccess(model,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    modelResponse.onError(e.toString());
                }
            }

            @Override
            public void onError(VolleyError error){
                modelResponse.onError(error.toString());
            }
        });
    }
    /**
     * The activation code goes under phone_activation_code beside the token.
     */
    public void activePhone(String token, String code, IModelResponse<User> modelResponse){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("phone_activation_code", code);
        activePhone(params, modelResponse);
    }
}
