/*
 * Handles account code and password flows: generating a code, recovering a password, confirming a
 * reset and changing a password. Each public action has a convenience overload that builds a map
 * with spree_user[...] keys and a map overload that sends it through a private helper (POST for
 * generate and recover, PUT for reset and change). Replies are parsed with Gson and passed as
 * onSuccess(model, null). The recover, reset and change handlers treat certain keys in a
 * successful HTTP reply as failure. They call their own onError with an empty VolleyError, so the
 * caller sees only that error's string and not the server's message.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.mvp.model.Code;
import com.dalrirel.android.overseasshopping.mvp.model.Token;
import com.dalrirel.android.overseasshopping.mvp.model.User;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.UtilVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeModel extends Model {
    /**
     * All four URLs are fixed when the object is created, from the host AppConfig reports at that
     * time.
     */
    private String url_generate_code = AppConfig.getHost() +"generate_code.json";
    private String url_recover= AppConfig.getHost() +"password/recover.json";
    private String url_reset= AppConfig.getHost() +"reset_confirm.json";
    private String url_Change= AppConfig.getHost() +"password/change.json";


    private void fetchGenerateCode(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        post(url_generate_code, params, JsonResponse);

    }
    public void GenerateCode(Map<String, String> params, final IModelResponse<Code> modelResponse) {

        fetchGenerateCode(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                Code model = gson.fromJson(response.toString(),Code.class);
                // The reply is passed on as is, with no check for error keys, unlike the three
                // password flows below.
                modelResponse.onSuccess(model,null);

            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }


    public void GenerateCode(String login,final IModelResponse<Code> modelResponse) {

        Map<String,String> params = new HashMap<>();
        params.put("spree_user[login]", login);
        GenerateCode(params, modelResponse);
    }

    private void fetchRecover(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        post(url_recover, params,JsonResponse);

    }
    public void recoverPassword(Map<String,String> params, final IModelResponse<com.dalrirel.android.overseasshopping.mvp.model.Code> modelResponse){
        fetchRecover (params,new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                // A reply containing a "login" key counts as failure just like one with "errors";
                // only a reply with neither is parsed as a Code.
                if (response.has("login")) {
                    onError(new VolleyError());
                } else if (response.has("errors")) {
                    onError(new VolleyError());
                } else {
                    Gson gson = new Gson();
                    com.dalrirel.android.overseasshopping.mvp.model.Code model = gson.fromJson(response.toString(), Code.class);
                    modelResponse.onSuccess(model,null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });



    }
    public void recoverPassword(String login,final IModelResponse<Code> modelResponse) {

        Map<String,String> params = new HashMap<>();
        params.put("spree_user[login]", login);
        recoverPassword(params, modelResponse);
    }

    private void fetchReset(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        // The reset confirmation is sent as a PUT, not a POST.
        put(url_reset, params, JsonResponse);
    }
    public void resetPassword(Map<String,String> params, final IModelResponse<Token> modelResponse){
        fetchReset (params,new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {


                // Either "errors" or "error" in the reply routes to onError, so the caller never
                // receives a Token parsed from an error body.
                if(response.has("errors") || response.has("error")){
                     onError(new VolleyError());
                }else{
                    Gson gson = new Gson();
                    Token model = gson.fromJson(response.toString(),Token.class);
                    modelResponse.onSuccess(model,null);
                }

             }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });


    }
  /**
   * Sends the token as a top-level field and the activation code under spree_user[...], matching
   * the key layout the map overload passes through.
   */
  public void resetPassword(String token,String phone_activation_code,final IModelResponse<Token> modelResponse) {

        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        params.put("spree_user[phone_activation_code]", phone_activation_code);
        resetPassword(params, modelResponse);
    }

    private void fetchChange(Map<String, String> params, UtilVolley.JsonResponse JsonResponse){
        put(url_Change, params, JsonResponse);
    }
    public void changePassword(Map<String,String> params, final IModelResponse<User> modelResponse){
           fetchChange (params,new UtilVolley.JsonResponse() {
               @Override
               public void onSuccess(JSONObject response, JSONArray responseArray) {


                   // Same error-key check as resetPassword; only a reply with neither key is
                   // parsed as a User.
                   if (response.has("error") || response.has("errors")) {
                       onError(new VolleyError());
                   } else {
                       Gson gson = new Gson();
                       User model = gson.fromJson(response.toString(), User.class);
                       modelResponse.onSuccess(model, null);


                   }

               }

               @Override
               public void onError(VolleyError error) {
                   modelResponse.onError(error.toString());
               }
           });


    }
   /**
    * The token goes under spree_user[reset_password_token], not as the top-level "token" that
    * resetPassword sends.
    */
   public void changePassword(String token,String password,String password_confirmation,final IModelResponse<User> modelResponse) {

        Map<String,String> params = new HashMap<>();
        params.put("spree_user[reset_password_token]", token);
        params.put("spree_user[password]", password);
        params.put("spree_user[password_confirmation]", password_confirmation);
        changePassword(params, modelResponse);
    }


}
