/*
 * Previews the currently selected image paths in a swipeable pager and lets each page be taken out
 * of or put back into the shared selection in PhotoUploadHelper. mList is a copy of those paths
 * made at creation, so pages and their indices stay fixed while the shared list changes. The next
 * button routes exactly as the grid's next button does. On back, every ImageItem received from the
 * grid is marked by whether its path is still selected, and the list is returned as the result.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.model.ImageItem;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.customviews.MultifunctionViewPager;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoWatchActivity extends Activity implements View.OnClickListener {
	/**
	 * Serves as both the launch request code and the result code set in onBackPressed.
	 */
	public static final int REQUEST_FROM_PHOTOWATCH = 820;
	private DalrirelTextView mNext;
	private ImageView mSelect;
	private ImageView mBack;
	private MultifunctionViewPager mPager;
	private DalrirelTextView mTitle;
	private View mWatchPager;
	private ArrayList<String> mList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_watch);
		// Copying keeps removed paths as pages, so a page's index in the pager always maps to the
		// same mList entry.
		mList.addAll(PhotoUploadHelper.getImageSdUrl());
		// Any failure is swallowed, and data then stays the empty list from its field initializer;
		// back would return an empty list.
		try {
			Bundle bundle = getIntent().getBundleExtra("keybundle");
			data = (List<ImageItem>) bundle.getSerializable(PhotoUploadGridActivity.KEY_LIST_IMAGEITEM);
		} catch (Exception e) {
		}
		mTitle = (DalrirelTextView) findViewById(R.id.title);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mNext = (DalrirelTextView) findViewById(R.id.next);
		mNext.setOnClickListener(this);
		mNext.setText("下一步(" + PhotoUploadHelper.getImageSdUrl().size() + ")");
		mSelect = (ImageView) findViewById(R.id.select);
		mSelect.setOnClickListener(this);
		mWatchPager = findViewById(R.id.watchPager);
		initViewPager();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.next:
			if(PhotoUploadHelper.getImageSdUrl().size() < 1) {
				MeasureToast.showToast("请重新选择图片");
			} else {
				if(PhotoUploadHelper.getImageSdCoverBmp() == null ){
					 if(PhotoUploadHelper.getProductData()!=null){//表示是从编辑页面传过来
	                	 ProductEditActivity.changeToThis(this, PhotoUploadHelper.getProductData());
	        		  }else{               				
	                      try {
		        			Bitmap bmp = PhotoUploadHelper.revitionImageSize(PhotoUploadHelper.getImageSdUrl().get(0));
		        			float mWidth = 1.0f * bmp.getWidth();
		        			float mHeight = 1.0f * bmp.getHeight();
		        			// Same 10/7 test as the grid: 700x1000 (ratio about 1.43) becomes the
		        			// cover, while 700x1050 (1.5) goes to the clip page.
		        			if (mHeight / mWidth <= 10.0 / 7.0) {
		        				PhotoUploadHelper.setImageSdCoverBmp(bmp);
		        				PageChange.changeActivity(PhotoWatchActivity.this, null, PhotoPublishActivity.class);
		        			} else {
		        				Bundle bundle = new Bundle();
		        				bundle.putString("KEY_IMAGE_URL", PhotoUploadHelper.getImageSdUrl().get(0));
		        				PageChange.changeActivity(PhotoWatchActivity.this, bundle, PhotoClipActivity.class);
		        			}
	        			}catch (IOException e) {
	        				e.printStackTrace();
	        				MeasureToast.showToast("添加图片异常");
	        			}        				                		 
	        		  }
				} else {
					if(PhotoUploadHelper.getProductData()!=null){//表示是从编辑页面传过来
	               	 	ProductEditActivity.changeToThis(this, PhotoUploadHelper.getProductData());
	       		 	}else{
	       		 		PageChange.changeActivity(PhotoWatchActivity.this, null, PhotoPublishActivity.class);
	       		 	}
				}
			}					
			
				break;
		case R.id.select:
			// The page showing the first shared path is the cover whenever a cover bitmap or
			// product data exists, so it cannot be deselected.
			if(PhotoUploadHelper.getImageSdCoverBmp() != null && mList.get(mPager.getCurrentPosition()).equals(PhotoUploadHelper.getImageSdUrl().get(0))) {
				MeasureToast.showToast("封面图不能被删除");
			} else  if(PhotoUploadHelper.getProductData()!=null && mList.get(mPager.getCurrentPosition()).equals(PhotoUploadHelper.getImageSdUrl().get(0))) {
				MeasureToast.showToast("封面图不能被删除");
			} else {
				File f = new File(mList.get(mPager.getCurrentPosition()));
				// A path with no local file returns early, leaving the selection and the count
				// unchanged.
				if(!f.exists()) {
					MeasureToast.showToast("非本地图片不能被删除");
					return;
				}
				// State 1 means deselected, which matches the uncheck icon in onPageSelected.
				if(mPager.getCurrentSelectState(mPager.getCurrentPosition()) == 1) {
					mSelect.setImageResource(R.drawable.btn_product_check);
					mPager.setCurrentSelectState(mPager.getCurrentPosition(), 0);
					// A re-added path goes to the end of the shared list. For example, [a,b,c]
					// with b removed and then added back becomes [a,c,b].
					PhotoUploadHelper.getImageSdUrl().add(mList.get(mPager.getCurrentPosition()));
				} else {
					mSelect.setImageResource(R.drawable.btn_product_uncheck);
					mPager.setCurrentSelectState(mPager.getCurrentPosition(), 1);
					PhotoUploadHelper.getImageSdUrl().remove(mList.get(mPager.getCurrentPosition()));
				}
				mNext.setText("下一步(" + PhotoUploadHelper.getImageSdUrl().size() + ")");
			}
			break;
		default:
			break;
		}
	}

	private void initViewPager() {
		MultifunctionViewPager.setCurrentViewPager(0);
		mPager = new MultifunctionViewPager(this, mList, 0, mWatchPager,
				"");
		mPager.setViewPagerWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPager.setViewPagerLocation(1, 0, 0,
				0, 0);
		mPager.setViewPagerBackground(0xffeaeaea);
		mPager.setDotsLinerLayoutVisable(false);
		// The pager starts at index 0, and onPageSelected shows position+1, so the third of five
		// pages reads "3/5".
		mTitle.setText("1/" + mList.size());
		mPager.getmViewPager().addOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						mTitle.setText((position + 1) + "/" + mList.size());
						// The select icon is reset on every page change because it reflects only
						// the page now shown.
						if(mPager.getCurrentSelectState(position) == 1) {
							mSelect.setImageResource(R.drawable.btn_product_uncheck);
						} else {
							mSelect.setImageResource(R.drawable.btn_product_check);
						}
					}
				});
	}

	@Override
	public void onBackPressed() {

		if (PhotoUploadHelper.getImageSdUrl().size() > 0) {

			// An item stays selected when any selected path is its own.
			for (ImageItem mImageItem : data) {
				// Selection is rebuilt from the shared paths, so toggles made here carry back to
				// the grid's items.
				mImageItem.setIsSelected(PhotoUploadHelper.getImageSdUrl().contains(mImageItem.getImagePath()));
			}

		} else {
			for (ImageItem mImageItem : data) {

				mImageItem.setIsSelected(false);
			}
		}

		Intent intent = new Intent();// 创建Intent对象
		intent.putExtra(PhotoUploadGridActivity.KEY_LIST_IMAGEITEM, (Serializable) data);
		 // The grid checks only requestCode, so this non-standard result code is enough for it to
		 // read the extra.
		 this.setResult(REQUEST_FROM_PHOTOWATCH, intent);

		super.onBackPressed();
	}
	List<ImageItem> data = new ArrayList<ImageItem>();
	
}
