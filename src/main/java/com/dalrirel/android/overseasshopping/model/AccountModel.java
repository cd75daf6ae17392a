/*
 * Wraps the store account REST endpoints: account details, bank card list, show, create and
 * update, and cash withdrawal requests. Each method builds a URL under the host's
 * "api/stores/{storeId}/", sends it with the get, post or put inherited from Model, and parses the
 * JSONObject reply with Gson into the target model. The result goes to
 * IModelResponseComplete.onSuccess(model, null, rawJson). Failures are passed on as error text.
 * Form fields use bracketed keys such as bank_card[card_number], and each form-building overload
 * delegates to a map overload.
 */
package com.dalrirel.android.overseasshopping.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.Account;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankAmount;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankCard;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankWrapper;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.UtilVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountModel extends Model {

    /**
     * Built once when the object is created, from whatever AppConfig.getHost() returns at that
     * moment.
     */
    private String account_url = AppConfig.getHost() +"api/stores/";
    /**
     * Captured at construction and used by every method except fetchAccount, which reads the store
     * id again on each call, so the two can differ if the store changes after this model is
     * created.
     */
    private int storeId = BaseApplication.getmUserManager().getStoreId();

    //account 账户
    public void fetchAccount(final IModelResponseComplete<Account> responseComplete){
       get(account_url + BaseApplication.getmUserManager().getStoreId()+"/account.json", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                Account model = gson.fromJson(response.toString(),Account.class);
                responseComplete.onSuccess(model,null,response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                // Unlike the other methods here, the first argument is error.toString() and the
                // second is null.
                responseComplete.onError(error.toString(),null);
            }
        });
    }

    //loadBankCardIndex
    public void loadBankCardIndex(final IModelResponseComplete<BankWrapper> responseComplete){
        get(account_url + storeId + "/bank_cards.json", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                BankWrapper model = gson.fromJson(response.toString(),BankWrapper.class);
                responseComplete.onSuccess(model,null,response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.getMessage(),error.toString());
            }
        });
    }

    //loadCardShow
    public void showBankCardInfo(int bankId,final IModelResponseComplete<BankCard> responseComplete){
        get(account_url + storeId + "/bank_cards/"+ bankId +".json", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                BankCard model = gson.fromJson(response.toString(),BankCard.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.getMessage(), error.toString());
            }
        });
    }

    //updateBankCard
    public void updateBankCardInfo(int bankId,String card_number,String username,String bank_name,
                                   String  subbranch_name,int state_id,int city_id,final  IModelResponseComplete<BankCard> responseComplete){
        // The int ids become strings by concatenation, e.g. state_id 12 is sent as "12".
        Map<String,String> map = new HashMap<>();
        map.put("bank_card[card_number]",card_number);
        map.put("bank_card[username]",username);
        map.put("bank_card[bank_name]",bank_name);
        map.put("bank_card[subbranch_name]",subbranch_name);
        map.put("bank_card[state_id]",""+state_id);
        map.put("bank_card[city_id]",""+city_id);

        updateBankCardInfo(bankId, map, responseComplete);

    }
    /**
     * Sends a PUT to bank_cards/{bankId}.json with whatever fields the map holds, so a caller can
     * pass only some of the bank_card keys.
     */
    public void updateBankCardInfo(int bankId,Map<String,String> map,final IModelResponseComplete<BankCard> responseComplete){

        put(account_url + storeId + "/bank_cards/"+ bankId +".json", map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                BankCard model = gson.fromJson(response.toString(), BankCard.class);
                responseComplete.onSuccess(model, null, response.toString());

            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.getMessage(), error.toString());
            }
        });
    }


    //createBankCard
    public void createBankCard(String card_number,String username,String bank_name,
                                   String  subbranch_name,int state_id,int city_id,final  IModelResponseComplete<BankCard> responseComplete){
        Map<String,String> map = new HashMap<>();
        map.put("bank_card[card_number]",card_number);
        map.put("bank_card[username]",username);
        map.put("bank_card[bank_name]",bank_name);
        map.put("bank_card[subbranch_name]",subbranch_name);
        map.put("bank_card[state_id]",""+state_id);
        map.put("bank_card[city_id]",""+city_id);

        createBankCard(map, responseComplete);
    }

    /**
     * POSTs to the bank_cards collection; the reply is parsed as the created BankCard.
     */
    public void createBankCard(Map<String,String> map,final IModelResponseComplete<BankCard> responseComplete){


        post(account_url + storeId + "/bank_cards.json", map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                BankCard model = gson.fromJson(response.toString(), BankCard.class);
                responseComplete.onSuccess(model, null, response.toString());

            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.getMessage(), error.toString());
            }
        });
    }

    //extract_cashes
    public void extractCashes(String amount,int bank_card_id,final IModelResponseComplete<BankAmount> responseComplete){
        // The amount is sent exactly as the caller formatted it, and the card id is turned into a
        // string by concatenation.
        Map<String,String> map = new HashMap<>();
        map.put("extract_cash[amount]",amount);
        map.put("extract_cash[bank_card_id]",""+bank_card_id);

       // POSTs to extract_cashes.json and parses the reply as a BankAmount.
       post(account_url + storeId + "/extract_cashes.json", map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                BankAmount model = gson.fromJson(response.toString(),BankAmount.class);
                responseComplete.onSuccess(model, null, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                responseComplete.onError(error.getMessage(),error.toString());
            }
        });
    }

    //提现记录   showExtract
    public void showExtract(int bankId,final IModelResponseComplete responseComplete){
        get(account_url + storeId + "/extract_cashes/"+bankId+".json", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
