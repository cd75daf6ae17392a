/*
 * A reusable one-field editor. The constructor arguments choose the layout, the EditText id, the
 * action bar title, and one bundle key that is used both to read the starting text and to return
 * the result. The public no-argument constructor fills in the product-name values. Subclasses pass
 * their own values through the protected constructor.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;

/**
 * Edits the product name given in the keybundle under KEY_NAME; "完成" returns it under
 * KEY_NAME, back returns nothing. EditDescriptionActivity does the same for the description.
 */
public class EditProductName extends BaseActivity {
    private final int mLayout;
    private final int mEditId;
    private final String mKey;
    private final String mTitle;
    private EditText mEdit;

    public EditProductName() {
        this(R.layout.activity_product_name, R.id.editname_edit, PhotoPublishActivity.KEY_NAME, "商品名称");
    }

    protected EditProductName(int layout, int editId, String key, String title) {
        mLayout = layout;
        mEditId = editId;
        mKey = key;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        mEdit = (EditText) findViewById(mEditId);
        // Without the "keybundle" extra, the field starts empty.
        Bundle bundle = getIntent().getBundleExtra("keybundle");
        if (bundle != null) {
            mEdit.setText(bundle.getString(mKey));
        }
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        initEditActionBar(mTitle, "完成").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The text is trimmed and returned under the same key it was read from.
                data.putExtra(mKey, mEdit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
