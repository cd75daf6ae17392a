/*
 * Binds orders to list rows for one order-state tab. Each row shows the buyer nickname, the total
 * and a state label, plus either one product's name, options and image or a strip of thumbnails
 * for several line items. The state given to the constructor, not each order, chooses the action
 * button, which asks OrderDetailsPresenter to change the price or ship the order. Tapping a row
 * opens OrderDetailActivity for a result, so the context must be an Activity. All rows inflate one
 * layout and switch between its single-product and multi-image parts by view type.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.model.OrderLineItem;
import com.dalrirel.android.overseasshopping.mvp.model.Variant;
import com.dalrirel.android.overseasshopping.mvp.presenter.OrderDetailsPresenter;
import com.dalrirel.android.overseasshopping.mvp.view.OrderDetailActivity;
import com.dalrirel.android.overseasshopping.util.ImageHelper;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.MBaseAdapter;

import java.util.ArrayList;

public class OrderListAdapter extends MBaseAdapter<Order> {

    private final int TYPE_SINGLE = 0;// 单订单
    private final int TYPE_MULTI = 1;// 多订单
    private final int TYPE_OTHER = -1;// 订单内的列表出错了

    private Fragment mFragment;
    /**
     * The tab's state; it sets the button and label for every row and is passed on to the detail
     * screen.
     */
    private Order.State mState;

    public OrderListAdapter(Context context, Fragment fragment, ArrayList<Order> list, Order.State type) {
        super(context, list);
        mState = type;
        mFragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: zero line items give -1, one gives 0, and two or more give 1. A list that
        // throws while being read, such as a null line-item list, also gives -1. The value -1
        // equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
        int type = TYPE_OTHER;
        if (mList != null) {
            try {
                final Order order = mList.get(position);
                if (order.getLine_items().size() == 0) {
                    type = TYPE_OTHER;
                } else if (order.getLine_items().size() <= 1) {
                    type = TYPE_SINGLE;
                } else {
                    type = TYPE_MULTI;
                }
            } catch (Exception e) {
                e.printStackTrace();
                type = TYPE_OTHER;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Counts only the single and multi types; -1 lies outside this range.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Kept only for a newly inflated row; a recycled row uses the holder from its tag.
        ViewHolder viewHolder = new ViewHolder();
        final Order order = mList.get(position);
        final int type = getItemViewType(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_item, null);
            viewHolder.storeName = (DalrirelTextView) convertView
                    .findViewById(R.id.order_store_name);
            viewHolder.status = (DalrirelTextView) convertView
                    .findViewById(R.id.order_status);
            viewHolder.image = (NetworkImageView) convertView
                    .findViewById(R.id.order_product_img);
            viewHolder.total = (DalrirelTextView) convertView
                    .findViewById(R.id.order_total);
            viewHolder.button = (DalrirelTextView) convertView
                    .findViewById(R.id.order_button);
            viewHolder.productAttrs = (DalrirelTextView) convertView
                    .findViewById(R.id.order_product_attr);
            viewHolder.productName = (DalrirelTextView) convertView
                    .findViewById(R.id.order_product_name);
            viewHolder.innerHolder = (ViewGroup) convertView
                    .findViewById(R.id.order_center_container);
            viewHolder.singleHolder = convertView
                    .findViewById(R.id.order_single_wrapper);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Cleared first so a state not handled below leaves no text from a row bound earlier.
        viewHolder.status.setText("");
        viewHolder.storeName.setText(order.getUser_nickname() + "");
        viewHolder.total.setText(order.getDisplay_total().toString());

        // An exception anywhere below is printed, and the row is returned as bound so far, without
        // the row click handler if it was not yet set.
        try {
            switch (mState) {
                case PAYMENT: {// 支付
                    viewHolder.button.setText(R.string.order_price);
                    viewHolder.button.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(R.string.order_status_pay);
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailsPresenter.changePrice((Activity) mContext, order);
                        }
                    });
                    break;
                }
                case DELIVERY: {// 发货
                    viewHolder.button.setText(R.string.order_send);
                    viewHolder.button.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(R.string.order_status_delivery);
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailsPresenter.shipment((Activity) mContext, order);
                        }
                    });
                    break;
                }
                case RECEIVE: {
                    // INVISIBLE keeps the button's space in the layout, and clearing the listener
                    // stops a recycled row acting on the order it showed before.
                    viewHolder.button.setVisibility(View.INVISIBLE);
                    viewHolder.button.setOnClickListener(null);
                    viewHolder.status.setText(R.string.order_status_receive);
                    break;
                }
                case COMPLETE: {// 完成
                    viewHolder.button.setVisibility(View.INVISIBLE);
                    viewHolder.button.setOnClickListener(null);
                    // The completed tab shows a label derived from the order's own state rather
                    // than a fixed string.
                    viewHolder.status.setText(Order.getDisplayStatus(order.getState()));
                    break;
                }
                default:
                    break;
            }
            switch (type) {
                case TYPE_SINGLE: {
                    // Only the first line item is shown; the single view type means there is
                    // exactly one.
                    final Variant variant = order.getLine_items().get(0).getVariant();
                    viewHolder.singleHolder.setVisibility(View.VISIBLE);
                    // A variant without options or name shows them empty.
                    viewHolder.productAttrs.setText(variant.getOptions_text() == null ? ""
                            : variant.getOptions_text().replace(",", " "));
                    viewHolder.productName.setText(variant.getName());
                    if (variant.getMaster_image() != null && variant.getMaster_image().getMedium_url() != null) {
                        viewHolder.image.setImageUrl(ImageHelper.getFullUrl(variant.getMaster_image().getMedium_url()), ImageHelper.getImageLoader());
                    } else {
                        // An empty URL clears an image left from a previous order in this recycled
                        // row.
                        viewHolder.image.setImageUrl("", ImageHelper.getImageLoader());
                    }
                }
                    break;
                case TYPE_MULTI: {
                    viewHolder.singleHolder.setVisibility(View.GONE);
                    // The thumbnail strip is rebuilt on every bind, so old children from a
                    // recycled row are removed first.
                    viewHolder.innerHolder.removeAllViews();
                    // how many 80dp thumbnails (plus margin) fit across the screen
                    int maxCount =
                        (MeasureUtil.px2dip(mContext, MeasureUtil.getScreenWidth(mContext))-5)/(80+5);
                    Log.d("MBaseAdapter", "order image count =" + maxCount);
                    for (OrderLineItem item : order.getLine_items()) {
                        // indexOf returns the first position equal to this item, so the loop stops
                        // once that position reaches maxCount.
                        if(order.getLine_items().indexOf(item) >= maxCount){
                            break;
                        }
                        NetworkImageView child = new NetworkImageView(mContext);
                        int size = MeasureUtil.dip2px(mContext, 80);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                size, size);
                        // Each thumbnail is an 80dp square with a 7dp left margin and 10dp above
                        // and below.
                        params.setMargins(MeasureUtil.dip2px(mContext, 7), MeasureUtil.dip2px(mContext, 10), 0, MeasureUtil.dip2px(mContext, 10));
                        child.setLayoutParams(params);
                        child.setBackgroundResource(R.color.back_color);
                        child.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Without a master image the thumbnail keeps only its background colour.
                        if (item.getVariant().getMaster_image() != null) {
                            child.setImageUrl(ImageHelper.getFullUrl(item.getVariant().getMaster_image().getMedium_url()), ImageHelper.getImageLoader());
                        }
                        viewHolder.innerHolder.addView(child);
                    }

                }
                break;
                default:
                    // Rows of type -1 keep both containers as they were last bound.
                    Log.e("MBaseAdapter", "ERR: 订单Type 错误");
            }

            // Set on each bind so a recycled row opens the order it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext,
                            OrderDetailActivity.class);
                    intent.putExtra("order_id", order.getNumber());
                    // The detail screen gets the order number, this tab's state, whether the order
                    // can finish, its state and its shipment state. Request code 0 returns the
                    // result to the hosting Activity.
                    intent.putExtra("state", mState);
                    intent.putExtra("order_can_finish", order.getCan_finish());
                    intent.putExtra("order_state", order.getState());
                    intent.putExtra("order_shipped",
                            order.getShipment_state());
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        DalrirelTextView storeName;
        DalrirelTextView status;
        NetworkImageView image;
        DalrirelTextView total;
        DalrirelTextView button;
        DalrirelTextView productName;
        DalrirelTextView productAttrs;
        ViewGroup innerHolder;
        View singleHolder;
    }
}
