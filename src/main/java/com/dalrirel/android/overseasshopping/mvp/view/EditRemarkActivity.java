/*
 * Loads the current remark into a field capped at 100 characters, with a live "n/100" counter, and
 * sends the trimmed text through OrderModel.remark. The loading view covers the request. On
 * failure the screen stays open and shows a toast.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.OrderModel;
import com.dalrirel.android.overseasshopping.mvp.model.Remark;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponse;

import java.util.ArrayList;

/**
 * Edits the seller's remark of the order "order_number" (starting from "ramark"); a saved remark
 * returns RESULT_OK.
 */
public class EditRemarkActivity extends BaseActivity {
    private static final int MAX_LENGTH = 100;
    private EditText mEdit;
    private TextView mNumber;
    private String mOrderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_remark);
        mOrderNumber = getIntent().getStringExtra("order_number");
        mNumber = (TextView) findViewById(R.id.order_remark_number);
        mEdit = (EditText) findViewById(R.id.order_edit_remark);
        // LengthFilter cuts typed, pasted or set text at MAX_LENGTH, so the counter never goes
        // past 100/100.
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        // Registered before the setText below so the starting remark is counted too; for example,
        // a 12-character remark shows 12/100.
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw length, spaces included, while save trims the text.
                mNumber.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        mEdit.setText(getIntent().getStringExtra("ramark"));
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        initEditActionBar("备注", "保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        showHandleLoading();
        // A new OrderModel is made per save. A blank field is sent as it is, without any check.
        new OrderModel().remark(mOrderNumber, mEdit.getText().toString().trim(), new IModelResponse<Remark>() {
            @Override
            public void onSuccess(Remark remark, ArrayList<Remark> list) {
                hideHandleLoading();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message) {
                hideHandleLoading();
                // On failure the screen stays open with its text, so the user can tap save again.
                MeasureToast.showToast("网络异常");
            }
        });
    }
}
