package com.dalrirel.android.overseasshopping.mvp.view;

import com.dalrirel.android.overseasshopping.R;

/**
 * Edits the product description given in the keybundle under KEY_DESCRIPTION; "完成" returns it
 * under KEY_DESCRIPTION, back returns nothing.
 */
public class EditDescriptionActivity extends EditProductName {

    /**
     * Reuses EditProductName with the description layout, field, key and title.
     */
    public EditDescriptionActivity() {
        super(R.layout.activity_product_description, R.id.editintroduce_edit, PhotoPublishActivity.KEY_DESCRIPTION, "商品描述");
    }
}
