/*
 * Shows the product attribute layout under a white custom header. The header's back icon is made
 * visible and finishes the page, and a right text button is shown labelled "完成".
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.util.UActionBar;

public class ProductAttributeActivity extends Activity {
	private UActionBar mUActionBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_attribute);
		initActionBar();
	}

	private void initActionBar() {
		// UActionBar wraps the layout's header holder view, and the header's child views are
		// reached through getViewById.
		mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
		ImageView mLBack = (ImageView) mUActionBar.getViewById(R.id.caction_back);
		mLBack.setVisibility(View.VISIBLE);
		mUActionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView mRSave = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
		mRSave.setVisibility(View.VISIBLE);
		mRSave.setText("完成");
		mRSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
	}


	

}
