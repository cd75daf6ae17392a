/*
 * Shows one folder's images in a grid, newest first after reversing the list it receives, and
 * keeps the "next" label in step with how many paths are selected in PhotoUploadHelper. The
 * selection lives in that helper's static state, which the grid adapter, the preview and the
 * publish flow all share. The watch button opens PhotoWatchActivity for a result, and
 * onActivityResult refreshes the adapter with the item list it returns. The next button picks the
 * page that follows from the helper's cover bitmap and product data.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.model.ImageItem;
import com.extra.utils.PageChange;
import com.extra.utils.PhotoAlbumHelper;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.PhotoGridAdapter;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoUploadGridActivity extends Activity implements View.OnClickListener {

	private DalrirelTextView mTitle;
	private LinearLayout mArrowLayout;
	private DalrirelTextView mCancel;
	private GridView mGridView;
	private DalrirelTextView mWatch;
	private DalrirelTextView mNext;
	private PhotoGridAdapter mAdapter;
	/**
	 * Set in onCreate and used as the context when clickNext and clickWatch change page.
	 */
	public PhotoUploadGridActivity mInstance;
	public static final String KEY_LIST_IMAGEITEM = "KEY_LIST_IMAGEITEM";

	private List<ImageItem> mDataList;
	private PhotoAlbumHelper mHelper;
	
	/**
	 * Holds a copy of the reversed list's references; it is the full folder, not only the selected
	 * items, and it goes to the preview.
	 */
	private List<ImageItem> mTempData =new ArrayList<ImageItem>();   

	public PhotoGridAdapter getmAdapter() {
		return mAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload_grid);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		mInstance = this;
		// 获取从上一个activity传递过来的数据
		Bundle bundle = getIntent().getBundleExtra("keybundle");
		// The bundle arrives under "keybundle", and the list sits under the same key as
		// PhotoUploadActivity.KEY_DATA.
		mDataList = (List<ImageItem>) bundle.getSerializable("keyData");
		// The list is reversed in place before copying, so the adapter and mTempData see the same
		// order.
		Collections.reverse(mDataList);
		mTempData.addAll(mDataList); 
		mHelper = PhotoAlbumHelper.getHelper();
		mHelper.init(this);
		mArrowLayout = (LinearLayout) findViewById(R.id.arrowLayout);
		mArrowLayout.setOnClickListener(this);
		mTitle = (DalrirelTextView) findViewById(R.id.title);
		// get(0) needs a non-empty folder; an empty list would throw IndexOutOfBoundsException
		// here.
		mTitle.setText(mDataList.get(0).getBucketName());
		mCancel = (DalrirelTextView) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridView);
		mWatch = (DalrirelTextView) findViewById(R.id.watch);
		mWatch.setOnClickListener(this);
		mNext = (DalrirelTextView) findViewById(R.id.next);
		mNext.setOnClickListener(this);
		mAdapter = new PhotoGridAdapter(PhotoUploadGridActivity.this, mDataList);
		mGridView.setAdapter(mAdapter);
		 mAdapter.setTextCallback(new PhotoGridAdapter.TextCallback() {
		        public void onListen(int count) {
		        	mNext.setText("下一步(" + count + ")");
		        }
		   });
		 // Selections can already exist in the shared helper from earlier pages, so the count is
		 // shown at once instead of waiting for the adapter callback.
		 if(PhotoUploadHelper.getImageSdUrl().size()>0){
			 mNext.setText("下一步(" + PhotoUploadHelper.getImageSdUrl().size() + ")");
		 }

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.arrowLayout:
			onBackPressed();
			break;
		case R.id.watch:
			clickWatch();
			break;
		case R.id.next:
			clickNext();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {		
			super.onBackPressed();
	}

	private void clickNext() {
		ArrayList<String> mUrls = (ArrayList<String>) mAdapter.getmImagePathList();
		// With no selected paths, only the toast appears and the page stays.
		if(PhotoUploadHelper.getImageSdUrl().size() < 1) {
			MeasureToast.showToast("请重新选择图片");
		} else {
			// With no cover bitmap yet and no product data, the first selected image is decoded
			// and its height/width ratio is tested against 10/7.
			if(PhotoUploadHelper.getImageSdCoverBmp() == null ){
                 // When product data exists, the edit page opens and the ratio test is skipped.
                 if(PhotoUploadHelper.getProductData()!=null){//表示是从编辑页面传过来
                	 ProductEditActivity.changeToThis(this, PhotoUploadHelper.getProductData());
        		  }else{               				
                     try {
	        			Bitmap bmp = PhotoUploadHelper.revitionImageSize(PhotoUploadHelper.getImageSdUrl().get(0));
	        			float mWidth = 1.0f * bmp.getWidth();
	        			float mHeight = 1.0f * bmp.getHeight();
	        			// 10/7 is about 1.4286. A 700x1000 image gives 1.4286 and becomes the
	        			// cover, then publish opens. A 700x1050 image gives 1.5, so its path goes
	        			// to the clip page instead.
	        			if (mHeight / mWidth <= 10.0 / 7.0) {
	        				PhotoUploadHelper.setImageSdCoverBmp(bmp);
	        				PageChange.changeActivity(mInstance, null, PhotoPublishActivity.class);
	        			} else {
	        				Bundle bundle = new Bundle();
	        				bundle.putString("KEY_IMAGE_URL", PhotoUploadHelper.getImageSdUrl().get(0));
	        				PageChange.changeActivity(mInstance, bundle, PhotoClipActivity.class);
	        			}
        			}catch (IOException e) {
        				e.printStackTrace();
        				MeasureToast.showToast("添加图片异常");
        			}        				                		 
        		  }
			} else {
				 // A cover already exists, so this branch only chooses between the edit page and
				 // the publish page.
				 if(PhotoUploadHelper.getProductData()!=null){//表示是从编辑页面传过来
                	 ProductEditActivity.changeToThis(this, PhotoUploadHelper.getProductData());

        		  }else{
					PageChange.changeActivity(this, null, PhotoPublishActivity.class);
        		  }
				
			}
		}
	}

	private void clickWatch() {
		if(PhotoUploadHelper.getImageSdUrl().size() < 1) {
			MeasureToast.showToast("请添加图片后预览");
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_LIST_IMAGEITEM, (ArrayList) mTempData);
			// The preview returns its list through onActivityResult using this same request code.
			PageChange.changeActivityForResult(mInstance, bundle, PhotoWatchActivity.class,PhotoWatchActivity.REQUEST_FROM_PHOTOWATCH);
		}
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PhotoWatchActivity.REQUEST_FROM_PHOTOWATCH:
			// Only requestCode is checked, not resultCode. PhotoWatchActivity sets its result code
			// equal to REQUEST_FROM_PHOTOWATCH, and a null intent leaves the grid as it was.
			if(data != null) {
				List<ImageItem> dataList = (List<ImageItem>) data.getSerializableExtra(KEY_LIST_IMAGEITEM);
				mAdapter.reFresh(dataList);
			}
			break;
		default:
			break;
		}
	}

}
