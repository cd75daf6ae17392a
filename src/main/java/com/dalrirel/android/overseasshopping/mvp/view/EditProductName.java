package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;

/**
 * Edits the product name given in the keybundle under KEY_NAME; "完成" returns it under
 * KEY_NAME, back returns nothing.
 */
public class EditProductName extends BaseActivity {
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_name);
        mEdit = (EditText) findViewById(R.id.editname_edit);
        Bundle bundle = getIntent().getBundleExtra("keybundle");
        if (bundle != null) {
            mEdit.setText(bundle.getString(PhotoPublishActivity.KEY_NAME));
        }
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mUActionBar.getViewById(R.id.caction_back).setVisibility(View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle("商品名称");
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
        TextView done = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
        done.setVisibility(View.VISIBLE);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(PhotoPublishActivity.KEY_NAME, mEdit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
