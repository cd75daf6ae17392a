/*
 * Receives the order number under P_ORDER_NUMBER and the current price as display text under
 * P_PRICE. save parses the entered price and rejects anything below 0.01. It then sends the
 * difference, rounded to cents, together with the store id. The loading view is shown while the
 * request runs and hidden on either answer.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.OrderModel;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponse;

import java.util.ArrayList;

/**
 * Changes the price of an unpaid order: shows the current price and posts the difference to the
 * new one as an adjustment (OrderModel.modifyPrice adds an adjustment's amount to the total); a
 * saved price returns RESULT_OK.
 */
public class EditOrderPriceActivity extends BaseActivity {
    public static final String P_ORDER_NUMBER = "order_number";
    public static final String P_PRICE = "price";
    private EditText mEditPrice;
    private String mOrderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order_price);
        mOrderNumber = getIntent().getStringExtra(P_ORDER_NUMBER);
        ((TextView) findViewById(R.id.order_default_price)).setText(getIntent().getStringExtra(P_PRICE));
        mEditPrice = (EditText) findViewById(R.id.edit_price);
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        initEditActionBar("修改价格", "保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        float price;
        try {
            // Empty or non-numeric input becomes 0, so it fails the 0.01 check below.
            price = Float.parseFloat(mEditPrice.getText().toString().trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price < 0.01f) {
            MeasureToast.showToast("价格不能小于0.01元");
            return;
        }
        // Everything except digits and dots is removed before parsing; for example "¥12.50"
        // becomes 12.50.
        float current = Float.parseFloat(getIntent().getStringExtra(P_PRICE).replaceAll("[^0-9.]", ""));
        showHandleLoading();
        // Example: a new price of 10 against a current 12.50 gives (10 - 12.5) * 100 = -250,
        // rounded to -250, so -2.5 is sent. A lower price therefore sends a negative amount.
        new OrderModel().modifyPrice(mOrderNumber, Math.round((price - current) * 100) / 100f, BaseApplication.getmUserManager().getStoreId(), new IModelResponse<Order>() {
            @Override
            public void onSuccess(Order order, ArrayList<Order> list) {
                hideHandleLoading();
                // RESULT_OK is returned without data.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message) {
                hideHandleLoading();
                MeasureToast.showToast("网络异常");
            }
        });
    }
}
