/*
 * Sends shipment requests: marking a shipment as shipped with its tracking entries, fetching the
 * list of shipping states, and setting one shipment's shipping state. Each call hands the expected
 * response class and the IModelResponse to the base Model's get or put.
 */
package com.dalrirel.android.overseasshopping.model;

import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.mvp.model.DeliveryTagWrapper;
import com.dalrirel.android.overseasshopping.mvp.model.Shipment;
import com.dalrirel.android.overseasshopping.mvp.model.ShipmentItem;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.VolleyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShipmentModel extends Model {

    public void ship(int storeId, int shipmentId, ArrayList<ShipmentItem> shipments, IModelResponse<Shipment> modelResponse) {
        String url = AppConfig.getHost() + "api/shipments/" + shipmentId + "/ship";

        VolleyParams param = new VolleyParams();
        param.put("store_id", "" + storeId);

        // The empty brackets repeat each key once per item, so two items add two tracking and two
        // company entries, paired by order. A null list sends only store_id.
        String keyTracking = "shipment[logistics][][tracking]";
        String keyCompany = "shipment[logistics][][company]";
        if (shipments != null) {
            for (ShipmentItem item : shipments) {
                param.add(keyTracking, item.getTracking());
                param.add(keyCompany, item.getCompanyName());
            }
        }
        put(url, param, modelResponse, Shipment.class);
    }
    public void getTags(final IModelResponse<DeliveryTagWrapper> modelResponse){
        get(AppConfig.getHost() + "api/settings/shipping_states", null, modelResponse, DeliveryTagWrapper.class);
    }

    public void updateShipment(String shipmentId, String state, final IModelResponse<Shipment> modelResponse){
        Map<String,String> params = new HashMap<String, String>();
        // The store id is read from the shared user manager rather than passed in, unlike in ship.
        params.put("store_id",""+BaseApplication.getmUserManager().getStoreId());
        params.put("shipment[shipping_state]",state);
        put(AppConfig.getHost()+"api/shipments/"+shipmentId,params,modelResponse,Shipment.class);
    }
}
