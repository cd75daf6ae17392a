/*
 * Builds order-list, detail and state-change requests against api/orders. fetchOrderList maps an
 * Order.State to a fixed query filter, then appends store and paging values. The other methods put
 * the order number in the path and hand the expected response class (Order, OrderWrapper or
 * Remark) and the IModelResponse to the base Model's get, post or put. Store ids come either from
 * the caller or from the shared user manager in BaseApplication.
 */
package com.dalrirel.android.overseasshopping.model;

import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.model.OrderWrapper;
import com.dalrirel.android.overseasshopping.mvp.model.Remark;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.VolleyParams;

import java.util.HashMap;
import java.util.Map;

public class OrderModel extends Model {

    private String order_url = AppConfig.getHost() + "api/orders/list";

    public void fetchOrderList(Order.State state, int page, int per_page, IModelResponse<OrderWrapper> response) {
        String url;
        int storeId = BaseApplication.getmUserManager().getStoreId();
        VolleyParams params = new VolleyParams();
        // Every branch starts its query with "?", so the "&" appended below is valid. States other
        // than the four named fall to default, and a null state throws NullPointerException at the
        // switch.
        switch (state) {
            case PAYMENT:
                url = order_url + "?q[state_in][]=delivery&q[state_in][]=payment";
                break;
            case DELIVERY:
                url = order_url + "?q[state_eq]=complete&q[shipment_state_in][]=pending&q[shipment_state_in][]=ready&q[shipment_state_in][]=backorder&q[shipment_state_in][]=partial";
                break;
            case RECEIVE:
                url = order_url + "?q[state_eq]=complete&q[shipment_state_in][]=shipped";
                break;
            case COMPLETE:
                url = order_url + "?include_returns=1&q[s]=created_at+desc";
                break;
            default:
                url = order_url + "?q[state_in][]=address&q[state_in][]=delivery&q[state_in][]=payment";
                break;
        }
        // For example, PAYMENT with storeId 5, page 2 and per_page 10 gives
        // "...list?q[state_in][]=delivery&q[state_in][]=payment&store_id=5&page=2&per_page=10".
        url += "&store_id=" + storeId + "&page=" + page + "&per_page=" + per_page;
        get(url, params, response, OrderWrapper.class);
    }

    public void loadOrder(String orderNumber, IModelResponse<Order> modelResponse) {
        String url = AppConfig.getHost() + "api/orders/" + orderNumber + ".json?store_id=" + BaseApplication.getmUserManager().getStoreId();
        get(url, null, modelResponse, Order.class);
    }
    public void modifyPrice(String orderNumber, float amount, int storeId,IModelResponse<Order> modelResponse) {
        // The amount is the float's string form, so 12.5f gives "amount=12.5". Values of 10^7 or
        // more are written in E notation, such as 1.0E7.
        String url = AppConfig.getHost() + "api/orders/"+orderNumber+"/adjustments?amount="+amount+"&store_id=" + storeId;
        post(url, null, modelResponse, Order.class);
    }public void cancel(String orderNumber, IModelResponse<Order> modelResponse) {
        String url = AppConfig.getHost() + "api/orders/"+orderNumber+"/cancel.json";
        put(url, null, modelResponse, Order.class);
    }
    public void remark(String orderNumber, String remark, IModelResponse<Remark> modelResponse) {
        // Here store_id goes in the PUT form beside the remark, read from the user manager, not in
        // the URL.
        String url = AppConfig.getHost() + "api/orders/"+orderNumber+"/remark";
        Map<String, String> params = new HashMap<String, String>();
        params.put("remark", remark);
        params.put("store_id", ""+BaseApplication.getmUserManager().getStoreId());
        put(url, params, modelResponse, Remark.class);
    }
    public void close(String orderNumber, String storeId, IModelResponse<Order> modelResponse) {
        String url = AppConfig.getHost() + "api/orders/"+orderNumber+"/close?store_id=" + storeId;
        put(url, null, modelResponse, Order.class);
    }
    public void finishOrder(String orderNumber, IModelResponse<Order> modelResponse) {
        String url=AppConfig.getHost()+"api/orders/"+orderNumber+"/finish.json";
        put(url, null, modelResponse, Order.class);
    }
}
