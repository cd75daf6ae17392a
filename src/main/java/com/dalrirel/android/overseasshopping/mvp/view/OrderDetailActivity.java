/*
 * Shows one order's details and the actions allowed in its current state (change price, ship,
 * close, finish, tag the shipment, edit the remark). onCreate reads the order number and state
 * from the launching Intent, builds the views, and asks OrderDetailsPresenter for the order and
 * the shipment tags. The presenter answers through the IOrderDetails callbacks: renderOrder fills
 * every field, renderDeliveryTag stores the tag list, and refreshOrder and refreshOrderList follow
 * close or finish actions. initStatusView runs first with the Intent's state and again on every
 * render or refresh. It sets section visibility and button labels that renderOrder and onClick
 * later read.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.OrderDetailsProductListAdapter;
import com.dalrirel.android.overseasshopping.customviews.PopFragment;
import com.dalrirel.android.overseasshopping.mvp.iview.IOrderDetails;
import com.dalrirel.android.overseasshopping.mvp.model.DeliveryTagWrapper;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.presenter.OrderDetailsPresenter;
import com.dalrirel.android.overseasshopping.util.ImageHelper;
import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.ui.UnScrollListView;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, IOrderDetails, PopupMenu.OnMenuItemClickListener {
    private static String TAG = OrderDetailActivity.class.getSimpleName();

    private UActionBar mUActionBar;
    private View mContainerView, mLoadingView, mDeliveryTagBtn;

    private TextView mCloseOrderBtn;

    private DalrirelTextView orderAmountText;

    private DalrirelTextView orderStatusText;
    private DalrirelTextView orderConsigneeText;
    private DalrirelTextView orderTelText;
    private DalrirelTextView orderAddressText;
    private DalrirelTextView orderIdCardTexxt;
    private NetworkImageView orderIdcardFrontImage;
    private NetworkImageView orderIdcardBackImage;
    private LinearLayout orderLogisticsLayou;
    private DalrirelTextView orderLogisticsStatus;
    private DalrirelTextView orderTransmitCompanyText;
    private DalrirelTextView orderLogisticsIdText;
    private DalrirelTextView orderdistributionText;
    private DalrirelTextView orderRemarkText;
    private DalrirelTextView orderNumberText;
    private LinearLayout orderPaymentLayout;
    private DalrirelTextView orderPaymenNumberText;
    private DalrirelTextView orderActualPay;
    private DalrirelTextView orderTimeText;
    private DalrirelTextView orderCommentText;
    private DalrirelTextView orderBottomButton;
    private UnScrollListView orderListView;
    private OrderDetailsProductListAdapter mAdapter;

    /**
     * Drives the bottom button in onClick and the layout in initStatusView. It starts from the
     * Intent and is replaced by the order's cus_state once the order arrives.
     */
    private Order.State orderStatus;
    /**
     * Read only by the RECEIVE branch of initStatusView to decide whether the finish button
     * appears.
     */
    private boolean order_can_finish;
    /**
     * Raw state string. Within the COMPLETE category it picks the label and whether logistics are
     * shown.
     */
    private String order_state;

    private OrderDetailsPresenter mPresenter;

    private Order mOrder;
    private DeliveryTagWrapper mTagWrapper;

    private String mOrderNumber;

    /**
     * Intent extra keys. P_ORDER_STATE carries a serialized Order.State, while P_STATE carries the
     * raw state string. P_ORDER_SHIPPED is only read for logging.
     */
    public static final String P_ORDER_NUMBER = "order_id";
    public static final String P_STATE = "order_state";
    public static final String P_ORDER_SHIPPED = "order_shipped";
    public static final String P_ORDER_CAN_FINISH = "order_can_finish";
    public static final String P_ORDER_STATE = "state";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        if (getActionBar() != null)
            getActionBar().hide();

        mPresenter = new OrderDetailsPresenter(this);

        Intent intent = getIntent();
        // Callers must pass P_ORDER_STATE, since init switches on this value straight away and a
        // null here would throw there.
        orderStatus = (Order.State) intent.getSerializableExtra(P_ORDER_STATE);
        mOrderNumber = intent.getStringExtra(P_ORDER_NUMBER);
        Log.d(TAG,"orderNumber = " + mOrderNumber);

        order_state = intent.getStringExtra(P_STATE);
        order_can_finish = intent.getBooleanExtra(P_ORDER_CAN_FINISH, false);
        String order_shippment_state = intent.getStringExtra(P_ORDER_SHIPPED);
        Log.d(TAG, "order_state = " + order_state + "\n order_shippment_state = " + order_shippment_state
                + "\n order_can_finish = " + order_can_finish);
        Log.d(TAG, "store_id = " + BaseApplication.getmUserManager().getStoreId());

        // initActionBar must come before init, because init calls initStatusView, which looks up
        // the right-hand action button through mUActionBar.
        initActionBar();
        init();
        // The loading view is shown before the requests go out; renderOrder or onLoadFailed
        // hides it.
        showLoading();
        mPresenter.loadOrder(mOrderNumber);
        mPresenter.loadShipmentTags();

        // onCreateContextMenu only calls super, so no items are added for this view here. A plain
        // click on the same view opens the PopFragment picker instead.
        registerForContextMenu(mDeliveryTagBtn);
    }

    @Override
    public void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        ((ImageView) mUActionBar.getViewById(R.id.caction_back)).setVisibility(View.VISIBLE);
        // This listener points at onClick, which has no case for this view's id. initStatusView
        // replaces it with a close or finish handler in the states that show the button.
        mCloseOrderBtn = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
        mCloseOrderBtn.setOnClickListener(this);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    private void init() {
        mContainerView = findViewById(R.id.order_detail_container);
        orderAmountText = (DalrirelTextView) findViewById(R.id.order_detail_amount);

        orderStatusText = (DalrirelTextView) findViewById(R.id.order_detail_status);

        orderConsigneeText = (DalrirelTextView) findViewById(R.id.order_detail_consignee);
        orderTelText = (DalrirelTextView) findViewById(R.id.order_detail_tel);
        orderAddressText = (DalrirelTextView) findViewById(R.id.order_detail_address);
        orderIdCardTexxt = (DalrirelTextView) findViewById(R.id.order_detail_idcard);
        orderIdcardBackImage = (NetworkImageView) findViewById(R.id.idcard_image_back);
        orderIdcardFrontImage = (NetworkImageView) findViewById(R.id.idcard_image_front);
        // Two ID photos share the screen width, less 36dp, and each keeps a 487:293 aspect ratio.
        // For example, a 1080px screen at density 3 gives (1080 - 108) / 2 = 486px wide and 486 *
        // 293 / 487 ≈ 292px high after the int casts.
        float width = (MeasureUtil.getScreenWidth(this) - MeasureUtil.dip2px(this, 36)) / 2;
        float height = width * 293 / 487;
        LinearLayout.LayoutParams paramsFront = new LinearLayout.LayoutParams((int) width, (int) height);
        LinearLayout.LayoutParams paramsBack = new LinearLayout.LayoutParams((int) width, (int) height);
        // The 6dp inner margins on each image leave a 12dp gap between the front and back photos.
        paramsFront.setMargins(0, 0, MeasureUtil.dip2px(this, 6), 0);
        paramsBack.setMargins(MeasureUtil.dip2px(this, 6), 0, 0, 0);
        orderIdcardBackImage.setLayoutParams(paramsBack);
        orderIdcardFrontImage.setLayoutParams(paramsFront);
        orderIdcardFrontImage.setOnClickListener(this);
        orderIdcardBackImage.setOnClickListener(this);

        orderLogisticsLayou = (LinearLayout) findViewById(R.id.order_logistics_layout);
        mDeliveryTagBtn = findViewById(R.id.order_detail_delivery_tag);

        orderLogisticsStatus = (DalrirelTextView) findViewById(R.id.order_logistics_status);

        orderTransmitCompanyText = (DalrirelTextView) findViewById(R.id.order_transmit_company);
        orderLogisticsIdText = (DalrirelTextView) findViewById(R.id.order_logistics_id);
        orderdistributionText = (DalrirelTextView) findViewById(R.id.order_detail_distribution);
        orderRemarkText = (DalrirelTextView) findViewById(R.id.order_detail_user_remark);
        orderActualPay = (DalrirelTextView) findViewById(R.id.order_detail_actual_pay);
        orderCommentText = (DalrirelTextView) findViewById(R.id.order_detail_comment);

        orderNumberText = (DalrirelTextView) findViewById(R.id.order_number);
        orderPaymentLayout = (LinearLayout) findViewById(R.id.order_payment_layout);
        orderPaymenNumberText = (DalrirelTextView) findViewById(R.id.order_payment_number);
        orderTimeText = (DalrirelTextView) findViewById(R.id.order_time);

        orderBottomButton = (DalrirelTextView) findViewById(R.id.order_detail_button);
        orderBottomButton.setOnClickListener(this);
        orderCommentText.setOnClickListener(this);

        mDeliveryTagBtn.setOnClickListener(this);

        orderListView = (UnScrollListView) findViewById(R.id.order_detail_list);

        mLoadingView = findViewById(R.id.lib_loadingView);

        // Gives a provisional layout from the Intent's state before the network order arrives.
        initStatusView(orderStatus, order_state);
    }

    /**
     * Hides the right-hand action button first, so a state change made by refreshOrder does not
     * leave the previous state's button visible. The state must not be null. The right button,
     * mRCancel, closeOrderButton and finishOrderButton are the same view, and each call attaches a
     * fresh listener to it.
     */
    private void initStatusView(Order.State state, final String order_state) {
        TextView mRCancel = ((TextView) mUActionBar.getViewById(R.id.caction_right_textbtn));
        mRCancel.setVisibility(View.GONE);
        switch (state) {
            case PAYMENT:
                orderStatusText.setText("待付款");
                orderLogisticsLayou.setVisibility(View.GONE);
                orderPaymentLayout.setVisibility(View.GONE);
                orderBottomButton.setText("修改价格");
                break;
            case DELIVERY:
                orderStatusText.setText("待发货");
                orderLogisticsLayou.setVisibility(View.GONE);
                orderPaymentLayout.setVisibility(View.VISIBLE);
                TextView closeOrderButton = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
                closeOrderButton.setVisibility(View.VISIBLE);
                closeOrderButton.setText("关闭订单");
                closeOrderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.alert(OrderDetailActivity.this, "确定要关闭此次交易吗？",
                                "关闭后系统将会自动全额退款；多次关闭订单将受到全球U选平台的相关惩罚。",
                                new DialogInterface.OnClickListener() {//关闭
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Uses mOrderNumber from the Intent rather than mOrder, so
                                        // closing works even if renderOrder has not succeeded.
                                        showHandleLoading();
                                        mPresenter.closeOrder(mOrderNumber);
                                    }
                                }, new DialogInterface.OnClickListener() {//取消关闭
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }
                });
                orderBottomButton.setText("发货");
                break;
            case RECEIVE:
                orderStatusText.setText("待收货");
                orderLogisticsLayou.setVisibility(View.VISIBLE);
                orderPaymentLayout.setVisibility(View.VISIBLE);
                orderBottomButton.setText("提醒收货");
                orderBottomButton.setVisibility(View.GONE);
                // Reads the field rather than a parameter, so callers must update order_can_finish
                // before calling this method, as renderOrder and refreshOrder do.
                if (order_can_finish) {
                    TextView finishOrderButton = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
                    finishOrderButton.setVisibility(View.VISIBLE);
                    finishOrderButton.setText("交易完成");
                    finishOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.alert(OrderDetailActivity.this,
                                    "提示",
                                    "请与买家沟通后执行此操作。",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showHandleLoading();
                                            mPresenter.orderFinish(mOrderNumber);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                    });
                }
                break;

            case COMPLETE:
                orderStatusText.setText(Order.getDisplayStatus(order_state));
                Log.d(TAG,"order_state === " + order_state);
                // Only the literal state "complete" shows the logistics section. Other states in
                // the COMPLETE category get their label from Order.getDisplayStatus and hide
                // logistics. order_state must be non-null on this path.
                if(order_state.equals("complete")) {
                    orderLogisticsLayou.setVisibility(View.VISIBLE);
                } else
                    orderLogisticsLayou.setVisibility(View.GONE);
                orderPaymentLayout.setVisibility(View.VISIBLE);
                orderBottomButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id is used as an index into the tag list, so mTagWrapper must have arrived
        // and ids must match list positions.
        orderLogisticsStatus.setText(mTagWrapper.getTags().get(item.getItemId()));
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_button://下面的按钮
                // Switches on the field, not the Intent value, so after renderOrder or
                // refreshOrder the button acts on the server's latest state. Before renderOrder,
                // mOrder is still null when passed to the presenter.
                switch (orderStatus) {
                    case PAYMENT:
                        OrderDetailsPresenter.changePrice(this, mOrder);
                        break;
                    case RECEIVE:
                        break;
                    case DELIVERY:
                        OrderDetailsPresenter.shipment(this, mOrder);
                        break;
                    case COMPLETE:
                        break;
                    default:
                        break;
                }
                break;

            case R.id.idcard_image_front:
                // mOrder is null until renderOrder runs; a tap before then does nothing.
                if (mOrder != null)
                    openPreview(ImageHelper.getFullUrl(mOrder.getShip_address().getObverse_ident_photo_url()));
                break;
            case R.id.idcard_image_back:
                if (mOrder != null)
                    openPreview(ImageHelper.getFullUrl(mOrder.getShip_address().getReverse_ident_photo_url()));
                break;
            case R.id.order_detail_delivery_tag:
                showPopFragment();
                break;
            case R.id.order_detail_comment://open remark edit page
                if (mOrder == null)
                    break;
                // The extra key "ramark" is spelled as it stands and must match what the remark
                // screen reads. The request code 0 is not checked in onActivityResult.
                Intent remarkIntent = new Intent(this, EditRemarkActivity.class);
                remarkIntent.putExtra("ramark", mOrder.getRemark());
                remarkIntent.putExtra("order_number", mOrder.getNumber());
                startActivityForResult(remarkIntent, 0);
                break;
            default:
                break;
        }
    }

    private void openPreview(String url) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("img_url", url);
        startActivity(intent);
    }

    @Override
    public void renderOrder(Order order) {
        // Every field update is inside one try block. If any step throws, for example on an empty
        // shipments list or a missing ship address, the fields after that point keep their
        // previous values. The stack trace is printed, and hideLoading below still runs.
        try {
            mOrder = order;

            // The fields are updated before initStatusView so that later clicks and refreshes use
            // the server's state instead of the Intent extras.
            orderStatus = order.getCus_state();//按钮选择状态
            order_can_finish = order.getCan_finish();//交易完成状态
            order_state = order.getState();//本来的订单状态

            // The visibility set here is what the logistics and payment blocks below test, so this
            // call must stay before them.
            initStatusView(orderStatus, order.getState());

            mAdapter = new OrderDetailsProductListAdapter(this, order.getLine_items());
            orderListView.setAdapter(mAdapter);

            //上部
            orderAmountText.setText(order.getDisplay_total());//订单金额
            orderTimeText.setText(Util.parseDateFromString(order.getCreated_at()));

            //收货人信息
            orderConsigneeText.setText(order.getShip_address().getFull_name());//收货人姓名
            // The address parts are joined with no separators, in the order country, state, city,
            // address2, address1.
            orderAddressText.setText("详细地址 : " + order.getShip_address().getCountry().getName() + order.getShip_address().getState().getName()
                    + order.getShip_address().getCity() + order.getShip_address().getAddress2() + order.getShip_address().getAddress1());//收货人详细地址
            orderTelText.setText("" + order.getShip_address().getPhone());//收货人电话

            //身份信息
            orderIdCardTexxt.setText("" + order.getShip_address().getIdent_num());
            // If either photo URL is null, the photo row and its caption are hidden together.
            if (order.getShip_address().getObverse_ident_photo_url() == null || order.getShip_address().getReverse_ident_photo_url() == null) {
                findViewById(R.id.id_img_holder).setVisibility(View.GONE);
                findViewById(R.id.id_img_text_holder).setVisibility(View.GONE);
            }
            // Only the front URL is checked, against null, empty and the literal text "null". The
            // back image loads whenever the front passes that check.
            if (order.getShip_address().getObverse_ident_photo_url() != null && !order.getShip_address().getObverse_ident_photo_url().equals("") && !order.getShip_address().getObverse_ident_photo_url().equals("null")) {
                orderIdcardFrontImage.setImageUrl(ImageHelper.getFullUrl(order.getShip_address().getObverse_ident_photo_url()), ImageHelper.getImageLoader());
                orderIdcardBackImage.setImageUrl(ImageHelper.getFullUrl(order.getShip_address().getReverse_ident_photo_url()), ImageHelper.getImageLoader());
            }

            // An empty or null remark shows the placeholder text in gray, and a real remark shows
            // in black.
            orderCommentText.setText((mOrder.getRemark() != null && !mOrder.getRemark().equals("")) ? "" + mOrder.getRemark().toString() : "未填写");
            orderCommentText.setTextColor((mOrder.getRemark() != null && !mOrder.getRemark().equals("")) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.Gray_c6c8c8));
            orderActualPay.setText(order.getDisplay_total());//实付款 = 订单金额
            // Takes the first shipment, its first method and that method's first category. An
            // empty list throws into the catch below.
            orderdistributionText.setText(order.getShipments().get(0).getShipping_methods().get(0).getShipping_categories().get(0).getName());
            orderRemarkText.setText(order.getUser_remark() == null ? "" : order.getUser_remark().toString());//用户留言
            orderNumberText.setText("" + order.getNumber());//订单序列号

            //物流信息
            if (orderLogisticsLayou.getVisibility() == View.VISIBLE) {
                orderTransmitCompanyText.setText(order.getShipments().get(0).getLogistics().get(0).getCompany());
                orderLogisticsIdText.setText("" + order.getShipments().get(0).getLogistics().get(0).getTracking());
                // A null shipping state is shown as an empty string rather than the text "null".
                String shippingState = order.getShipments().get(0).getShipping_state();shippingState = shippingState == null ? "": shippingState;
                orderLogisticsStatus.setText("" + shippingState);
            }

            //支付信息
            if (orderPaymentLayout.getVisibility() == View.VISIBLE && order.getPayments().size() > 0) {
                // String concatenation turns a null transaction number into the text "null".
                String orderPaymenttext = "" + order.getPayments().get(0).getTransaction_num();
                // Numbers longer than 20 characters are cut to the first 16, then "...", then the
                // last 4. A 28-character number becomes 23 characters, and a 20-character one is
                // left whole.
                if (orderPaymenttext.length() > 20)
                    orderPaymenttext = orderPaymenttext.substring(0, 16) + "..." + orderPaymenttext.substring(orderPaymenttext.length() - 4, orderPaymenttext.length());
                orderPaymenNumberText.setText(orderPaymenttext);//支付流水号
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Kept outside the try so the loading view goes away even when rendering throws.
        hideLoading();
    }

    @Override
    public void onLoadFailed(String reason) {
        // The reason is ignored, and every failure shows the same network-error toast.
        hideLoading();
        Util.toast(this, "网络异常");
    }

    @Override
    public void renderDeliveryTag(DeliveryTagWrapper tagWrapper) {
        // Kept for showPopFragment and onContextItemSelected. Neither can offer tags until this
        // has run.
        mTagWrapper = tagWrapper;
    }

    /**
     * Only the status and the controls that depend on it are renewed after an action such as close
     * or finish. The other fields keep the values from the last renderOrder.
     */
    @Override
    public void refreshOrder(Order order) {
        orderStatus = order.getCus_state();
        order_can_finish = order.getCan_finish();
        order_state = order.getState();
        initStatusView(orderStatus, order_state);
    }

    @Override
    public void refreshOrderList() {
        // Marks the result as OK so the launching screen can reload its list. This screen stays
        // open.
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK passes the OK result on to this screen's caller and
        // reloads the order. renderOrder then updates the remark text.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            mPresenter.loadOrder(mOrderNumber);
        }
    }

    @Override
    public void showLoading() {
        // Null-checked because it can run before init has looked up the view.
        if (mLoadingView != null) mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Unlike showLoading, there is no null check here, so this must only run after init has
        // assigned mLoadingView.
        mLoadingView.setVisibility(View.GONE);
    }

    private void showPopFragment() {
        // Nothing to pick, or no shipment to send it for, until the tags and the order have come.
        if (mTagWrapper == null || mOrder == null)
            return;
        PopFragment fragment = PopFragment.newInstance(mTagWrapper.getTags());
        fragment.setOnItemSelectListener(new PopFragment.OnItemSelectListener() {
            @Override
            public void onItemSelected(String selectItem, int position) {
                // The label changes before the server call, and the update is sent for the first
                // shipment's id only.
                orderLogisticsStatus.setText("" + selectItem);
                mPresenter.updateShipment("" + mOrder.getShipments().get(0).getId(), selectItem);
            }
        });
        fragment.show(getFragmentManager(), "popwindow");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false, leaving the event unhandled. No PopupMenu is built in this class.
        return false;
    }
}
