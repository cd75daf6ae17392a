package com.dalrirel.android.overseasshopping.mvp.iview;

import com.dalrirel.android.overseasshopping.mvp.model.DeliveryTagWrapper;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.interfaces.ILoading;

/**
 * The order detail screen as OrderDetailsPresenter drives it.
 */
public interface IOrderDetails extends ILoading {
    /**
     * Called with the order to draw in full.
     */
    void renderOrder(Order order);

    void onLoadFailed(String reason);

    /**
     * Receives the tags to offer for delivery.
     */
    void renderDeliveryTag(DeliveryTagWrapper tagWrapper);

    /**
     * The order after an action changed its state.
     */
    void refreshOrder(Order order);

    /**
     * The order lists behind this screen are out of date.
     */
    void refreshOrderList();
}
