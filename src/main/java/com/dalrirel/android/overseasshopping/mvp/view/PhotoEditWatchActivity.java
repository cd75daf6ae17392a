/*
 * Edit-mode variant of the photo viewer: same pager and page titles as its parent, but deleting a
 * photo and replacing the cover go through PhotoRequest. Deleting a page whose path is an existing
 * file only updates the shared list, while any other path is first removed with deleteImage and
 * the list changes only on success. A new cover with a height-to-width ratio within the limit is
 * uploaded for the product's first master image; a taller one opens PhotoClipActivity with
 * KEY_FROM_EDIT so the crop screen uploads it.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.customviews.MultifunctionViewPager;
import com.dalrirel.android.overseasshopping.model.PhotoRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoEditWatchActivity extends PhotoPublishWatchActivty
{
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}
	/**
	 * Keys of the "keybundle" extras that PhotoClipActivity reads.
	 */
	public static final String KEY_FROM_EDIT="KEY_FROM_EDIT";
	public static final String KEY_STRINGLIST_DATA="KEY_STRINGLIST_DATA";
	/**
	 * Same as the parent's version except that "" instead of null is passed as the pager's last
	 * argument.
	 */
	public void initViewPager()
	{
		// 初始化ViewPager
		mPager = new MultifunctionViewPager(this, PhotoUploadHelper.getImageSdUrl(), 0L,mWatchPager,"");
		mPager.setViewPagerWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPager.setViewPagerLocation(1, 0, 0, 0, 0);
		mPager.setViewPagerBackground(0xffeaeaea);
		mPager.setDotsLinerLayoutVisable(false);
		mPager.getmViewPager().setCurrentItem(mPosition);
		
		if (mPosition != 0)
		{
			// The cover is not counted: page 2 of a four-entry list shows "2/3".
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
	
	/**
	 * 删除图片
	 */
	@Override
	public void clickDelete()
	{
		// Path of the page being viewed; it picks between local removal and a server delete.
		final String url=PhotoUploadHelper.getImageSdUrl().get(mPager.getCurrentPosition());
		if(new File(url).exists())
		{
			reFresh();
		}
		else
		{
			showHandleLoading();
			photoRequest.deleteImage(url, new IModelResponseComplete<Object>()
			{
				
				@Override
				public void onSuccess(Object model, ArrayList<Object> list, String jsonString)
				{
					reFresh();
					hideHandleLoading();
				}
				
				@Override
				public void onError(String msg, String jsonString)
				{
					MeasureToast.showToast("删除失败");
					// On failure the shared list and pager are left unchanged.
					hideHandleLoading();
				}
			});
		}
		
	}
	private void reFresh()
	{
		// This removes the page being viewed, not an earlier entry with the same path.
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
	 * Shared by every delete this screen sends.
	 */
	private PhotoRequest photoRequest=new PhotoRequest();
	/**
	 * 图库选取返回路径以后，转到下一界面
	 * @param picturePath
	 */
	public void changetToClipActivity(final String picturePath)
	{
		// 判断是否改变第一个图片
		if (!PhotoUploadHelper.getImageSdUrl().get(0).equals(picturePath))
		{
			try
			{
				Bitmap mBitmap = PhotoUploadHelper.revitionImageSize(picturePath);
				float width = mBitmap.getWidth()*1.0f;
				float height = mBitmap.getHeight()*1.0f;
				if (height / width <= 1.4285714285714286)// 如果不超过最大比例，直接上传
				{
					showHandleLoading();
					PhotoUploadHelper.setImageSdCoverBmp(mBitmap);
					final Product model=PhotoUploadHelper.getProductData();
					// Uploads the picked file for the product's first master image; slot 0 changes
					// to picturePath only on success, and either outcome finishes this screen.
					new PhotoRequest().updateImage(model.getId(), model.getMaster().getImages().get(0).getId(), BaseApplication.getmUserManager().getStoreId(), model.is_available(), picturePath, new IModelResponseComplete<Object>()
					{
						
						@Override
						public void onSuccess(Object object, ArrayList<Object> list, String jsonString)
						{
							hideHandleLoading();
							PhotoUploadHelper.getImageSdUrl().set(0, picturePath);
							ProductEditActivity.changeToThis(PhotoEditWatchActivity.this, model);
							finish();
						}
						
						@Override
						public void onError(String msg, String jsonString)
						{
							hideHandleLoading();
							MeasureToast.showToast("更换封面失败。");
							finish();
						}
					});
				}
				else// 超过最大比例，转到裁剪界面
				{
					
					// Only the path and the edit flag are sent; PhotoClipActivity reads the
					// product from PhotoUploadHelper itself.
					Bundle mBundle = new Bundle();
					mBundle.putString("KEY_IMAGE_URL", picturePath);
					/**
					 * 标记来自商品编辑，裁剪后直接更新封面
					 */
					mBundle.putBoolean(KEY_FROM_EDIT, true);
					PageChange.changeActivity(this, mBundle, PhotoClipActivity.class);
					
				}
				
			}
			catch (IOException e)
			{
				// A decode failure only shows a toast; the cover and the list stay as they were.
				e.printStackTrace();
				MeasureToast.showToast("添加图片异常");
			}
			
		}
	}
					
}
