/*
 * Connects the order detail view (IOrderDetails) to OrderModel and ShipmentModel. It loads an
 * order and the delivery tags, closes or finishes an order, and updates a shipment's state. Each
 * answer arrives through a callback that calls the view. Close and finish share one callback
 * field, mStateChanged. The two static helpers need only an Activity and an Order, so they work
 * without a presenter instance.
 */
package com.dalrirel.android.overseasshopping.mvp.presenter;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.model.OrderModel;
import com.dalrirel.android.overseasshopping.model.ShipmentModel;
import com.dalrirel.android.overseasshopping.mvp.iview.IOrderDetails;
import com.dalrirel.android.overseasshopping.mvp.model.DeliveryTagWrapper;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.model.Shipment;
import com.dalrirel.android.overseasshopping.mvp.view.EditOrderPriceActivity;
import com.dalrirel.android.overseasshopping.mvp.view.ShipmentActivity;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

/**
 * Order detail actions. The two static ones open a screen for a result; a RESULT_OK from it
 * reloads the list or the detail that started it.
 */
public class OrderDetailsPresenter {
    private static final String TAG = "OrderDetailsPresenter";
    /**
     * These request codes are private, so a caller's onActivityResult has to compare against the
     * same numbers, 1 and 2.
     */
    private static final int REQUEST_CHANGE_PRICE = 1;
    private static final int REQUEST_SHIPMENT = 2;

    private IOrderDetails mView;
    /**
     * One model of each kind per presenter, reused by every call.
     */
    private OrderModel mOrderModel = new OrderModel();
    private ShipmentModel mShipmentModel = new ShipmentModel();

    public OrderDetailsPresenter(IOrderDetails view) {
        mView = view;
    }

    public void loadOrder(String orderNumber) {
        mOrderModel.loadOrder(orderNumber, new IModelResponse<Order>() {
            @Override
            public void onSuccess(Order order, ArrayList<Order> list) {
                mView.renderOrder(order);
            }

            @Override
            public void onError(String message) {
                // Load failures reach the view with their message; tag failures below are only
                // logged.
                mView.onLoadFailed(message);
            }
        });
    }

    public void loadShipmentTags() {
        mShipmentModel.getTags(new IModelResponse<DeliveryTagWrapper>() {
            @Override
            public void onSuccess(DeliveryTagWrapper tags, ArrayList<DeliveryTagWrapper> list) {
                mView.renderDeliveryTag(tags);
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, message);
            }
        });
    }

    public void closeOrder(String orderNumber) {
        // The store id is converted to text for close. Both close and finish answer through
        // mStateChanged.
        mOrderModel.close(orderNumber, "" + BaseApplication.getmUserManager().getStoreId(), mStateChanged);
    }

    public void orderFinish(String orderNumber) {
        // Unlike closeOrder, finishing sends no store id.
        mOrderModel.finishOrder(orderNumber, mStateChanged);
    }

    /**
     * The label was already changed on screen; a success only marks the lists out of date.
     */
    public void updateShipment(String shipmentId, String state) {
        mShipmentModel.updateShipment(shipmentId, state, new IModelResponse<Shipment>() {
            @Override
            public void onSuccess(Shipment shipment, ArrayList<Shipment> list) {
                mView.refreshOrderList();
            }

            @Override
            public void onError(String message) {
                // Only a toast is shown. Unlike mStateChanged, this path does not hide the handle
                // loading.
                MeasureToast.showToast("网络异常");
            }
        });
    }

    /**
     * Answer of close and finish: the screen shows the order's new state.
     */
    private IModelResponse<Order> mStateChanged = new IModelResponse<Order>() {
        @Override
        public void onSuccess(Order order, ArrayList<Order> list) {
            // Loading is hidden on both success and error, so neither outcome leaves the spinner
            // on screen.
            mView.hideHandleLoading();
            // The Order in the answer updates the detail directly, without another load; the list
            // is then refreshed as well.
            mView.refreshOrder(order);
            mView.refreshOrderList();
        }

        @Override
        public void onError(String message) {
            mView.hideHandleLoading();
            MeasureToast.showToast("网络异常");
        }
    };

    /**
     * Does nothing before the order has loaded.
     */
    public static void changePrice(Activity activity, Order order) {
        if (order == null) {
            return;
        }
        Intent intent = new Intent(activity, EditOrderPriceActivity.class);
        intent.putExtra(EditOrderPriceActivity.P_ORDER_NUMBER, order.getNumber());
        // The display total is passed as text. EditOrderPriceActivity strips non-numeric
        // characters from it before working out the change.
        intent.putExtra(EditOrderPriceActivity.P_PRICE, order.getDisplay_total());
        activity.startActivityForResult(intent, REQUEST_CHANGE_PRICE);
    }

    /**
     * Does nothing before the order has loaded.
     */
    public static void shipment(Activity activity, Order order) {
        if (order == null) {
            return;
        }
        Intent intent = new Intent(activity, ShipmentActivity.class);
        // Whatever type getShipments returns must match an Intent.putExtra overload for this line
        // to compile.
        intent.putExtra(ShipmentActivity.P_SHIPMENTS, order.getShipments());
        activity.startActivityForResult(intent, REQUEST_SHIPMENT);
    }
}
