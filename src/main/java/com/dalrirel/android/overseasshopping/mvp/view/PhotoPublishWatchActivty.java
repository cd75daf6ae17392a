/*
 * Full-screen pager over PhotoUploadHelper's shared list of image paths, where index 0 is the
 * cover and later indexes are extra photos. onCreate reads the start page from KEY_POSITION, binds
 * the views and builds the pager; page changes toggle between the cover state (change-cover bar)
 * and numbered pages (delete button). Deleting removes the current path from the shared list. The
 * change bar opens the system image picker; onActivityResult resolves the returned Uri to a file
 * path and passes it to changetToClipActivity, which either sets the new cover directly or routes
 * tall images to PhotoClipActivity. Back and the back button both set
 * PhotoPublishActivity.isRefreshPhoto before finishing.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.customviews.MultifunctionViewPager;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;

import java.io.File;
import java.io.IOException;

public class PhotoPublishWatchActivty extends BaseActivity implements View.OnClickListener
{
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_publish_watch);
		// Needs the "keybundle" extra; a missing KEY_POSITION opens on page 0, the cover.
		mPosition = getIntent().getBundleExtra("keybundle").getInt("KEY_POSITION", 0);
		mTitle = (DalrirelTextView) findViewById(R.id.title);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mChange = (DalrirelTextView) findViewById(R.id.change);
		mButtonLayout = (RelativeLayout) findViewById(R.id.bottom);
		mButtonLayout.setOnClickListener(this);
		mDelete = (DalrirelTextView) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);
		// Container that each MultifunctionViewPager is built into.
		mWatchPager = findViewById(R.id.watchPager);
		initViewPager();
	}
	
	/**滑动过后，选中的page*/
	public int mPosition;
	public DalrirelTextView mChange;
	public DalrirelTextView mDelete;
	public View mWatchPager;
	/**
	 * Builds a new pager over the shared list on every call, then sets the title and buttons for
	 * mPosition, since jumping there may not fire onPageSelected.
	 */
	public void initViewPager()
	{
		// 初始化ViewPager
		mPager = new MultifunctionViewPager(this, PhotoUploadHelper.getImageSdUrl(), 0L, mWatchPager, null);
		mPager.setViewPagerWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPager.setViewPagerLocation(1, 0, 0, 0, 0);
		mPager.setViewPagerBackground(0xffeaeaea);
		mPager.setDotsLinerLayoutVisable(false);
		mPager.getmViewPager().setCurrentItem(mPosition);
		
		if (mPosition != 0)
		{
			// The cover is excluded from the count: page 3 of a five-entry list reads "3/4".
			mTitle.setText(mPosition + "/" + (PhotoUploadHelper.getImageSdUrl().size() - 1));
			mDelete.setVisibility(View.VISIBLE);
			mButtonLayout.setVisibility(View.GONE);
		}
		else
		{
			mTitle.setText("封面");
			mButtonLayout.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.GONE);
		}
		
		// 添加页面改变事件
		mPager.getmViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				if (position == 0)
				{
					mTitle.setText("封面");
					mButtonLayout.setVisibility(View.VISIBLE);
					mDelete.setVisibility(View.GONE);
				}
				else
				{
					mTitle.setText(position + "/" + (PhotoUploadHelper.getImageSdUrl().size() - 1));
					mButtonLayout.setVisibility(View.GONE);
					mDelete.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
	}
	
	public MultifunctionViewPager mPager;
	public ImageView mBack;
	public DalrirelTextView mTitle;
	public RelativeLayout mButtonLayout;
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			// Set before finishing so the publish screen knows the shared list may have changed.
			PhotoPublishActivity.isRefreshPhoto = true;
			finish();
			break;
		case R.id.delete:
			clickDelete();
			break;
		case R.id.bottom:
			clickBottom();
			break;
		
		default:
			break;
		}
	}
	
	public void onBackPressed()
	{
		PhotoPublishActivity.isRefreshPhoto = true;
		finish();
	};
	
	/**
	 * 删除图片
	 */
	public void clickDelete()
	{
		// Removes by the current page index; the delete button is hidden on page 0, so the cover
		// is not removed this way. Example: a list of size 2 shrinks to 1 and the pager is rebuilt
		// on the cover.
		PhotoUploadHelper.getImageSdUrl().remove(mPager.getCurrentPosition());
		/**只剩封面，要显示封面*/
		if (PhotoUploadHelper.getImageSdUrl().size() == 1)
		{
			mPosition = 0;
			initViewPager();
		}
		else
		{
			mPager.reFreshMultifunctionViewPager(PhotoUploadHelper.getImageSdUrl());
		}
		
	}
	
	/**
	 * 启动选择图片
	 */
	public void clickBottom()
	{
		Intent intent;
		// Below API 19 the generic content chooser filtered to images is used; from 19 on the
		// picker for external media images.
		if (Build.VERSION.SDK_INT < 19)
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		else
		{
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	/**
	 * 相册里的图片切换封面
	 */
	public final static int REQUEST_CODE_LOCAL = 19;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a cancelled pick arrives with null data and does nothing.
		switch (requestCode)
		{
		case REQUEST_CODE_LOCAL:
			if (data != null)
			{
				Uri selectedImage = data.getData();
				String picturePath = null;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Queried with all columns, then the DATA column is looked up; no row or no such
				// column yields a null path.
				Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
				if (cursor != null)
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					// A missing path (no row or no DATA column), null or the literal "null", ends silently.
					if (picturePath == null || picturePath.equals("null"))
					{
						
						break;
					}
				}
				else
				{
					// With no cursor, the Uri's path is treated as a file path and must exist on
					// disk.
					File file = new File(selectedImage.getPath());
					if (!file.exists())
					{
						
						break;
					}
					picturePath = file.getAbsolutePath();
				}
				changetToClipActivity(picturePath);
			}
			break;
		
		default:
			break;
		}

	}
	

	/**
	 * Requires a non-empty list; picking the current cover path does nothing. Example: 1000x1400
	 * gives 1.4, within the limit, so slot 0 is replaced and the publish screen opens; 1000x1500
	 * gives 1.5, so the crop screen opens instead.
	 */
	public void changetToClipActivity(String picturePath)
	{
		// 判断是否改变第一个图片
		if (!PhotoUploadHelper.getImageSdUrl().get(0).equals(picturePath))
		{
			try
			{
				Bitmap mBitmap = PhotoUploadHelper.revitionImageSize(picturePath);
				float width = mBitmap.getWidth()*1.0f;
				float height = mBitmap.getHeight()*1.0f;
				if (height / width <= 1.4285714285714286)// 如果不超过最大比例，直接转到上传界面
				{
					
					PhotoUploadHelper.setImageSdCoverBmp(mBitmap);
					PhotoUploadHelper.getImageSdUrl().set(0, picturePath);
					PageChange.changeActivity(this, null, PhotoPublishActivity.class);
				}
				else// 超过最大比例，转到裁剪界面
				{
					Bundle mBundle = new Bundle();
					mBundle.putString("KEY_IMAGE_URL", picturePath);
					PageChange.changeActivity(this, mBundle, PhotoClipActivity.class);
				}
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
				MeasureToast.showToast("添加图片异常");
			}
			
		}
	}
}
