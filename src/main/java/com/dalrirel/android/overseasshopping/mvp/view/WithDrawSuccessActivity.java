/*
 * Shows a withdrawal success screen with an image pushed down from the top, plus a "完成" header
 * button that opens StatisticsActivity and closes this screen. onCreate sets the layout, then
 * configures the action bar, then positions the image, which must come after the layout is set.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extra.utils.MeasureUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;

public class WithDrawSuccessActivity extends BaseActivity{

	private ImageView success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_success);
		initActionBar();
		init();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// mUActionBar must already be set when super.initActionBar returns, since this method
		// never creates it.
		TextView mRSave = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
		mRSave.setVisibility(View.VISIBLE);
		mRSave.setText("完成");
		mRSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageChange.changeActivity(WithDrawSuccessActivity.this, null, StatisticsActivity.class);
				finish();
			}
		});

		mUActionBar.setTitle(getTitle().toString());
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
	}

	private void init() {
		success = (ImageView) findViewById(R.id.withdraw_success);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) success.getLayoutParams();
		// The top margin is the distance MeasureUtil gives for the factor 0.25 on this context.
		params.topMargin = MeasureUtil.getSpecifiedDistance(WithDrawSuccessActivity.this, 0.25f);
		success.setLayoutParams(params);
	}
	
}
