/*
 * Backs a grid of product photo URLs drawn as equal square cells, with an add-more cell at the end
 * when there are fewer than nine photos. The constructor, getView and the delete handler all read
 * and change the one list passed in, so the calling screen sees the same edits. Photos load
 * through the application's Volley image loader. Tapping the add-more cell opens the hosting
 * ProductEditActivity's popup, and tapping a photo opens PhotoEditWatchActivity with its position,
 * the list and the product.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.MeasureUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoEditWatchActivity;
import com.dalrirel.android.overseasshopping.mvp.view.ProductEditActivity;

import java.util.ArrayList;
import java.util.List;

public class EditProductGridAdapter extends BaseAdapter {

	// KEY
	public static final String KEY_POSITION = "KEY_POSITION";
	/**
	 * Sentinel stored in the list instead of a URL; the cell holding it shows the add-more image
	 * and loads nothing.
	 */
	private static final String mExtraUrl = "mExtraUrl";

	// DATA
	private List<String> mData = new ArrayList<String>();
	private Bitmap mMoreBmp;

	// CONTEXT
	private Context mContext;

	// MODEL
	private Product mProductData;
	
	private AbsListView.LayoutParams params;

	/**
	 * Keeps the passed list itself, not a copy, so the sentinel appended below also lands in the
	 * caller's list. Cell width is the screen width less dip2px of 42 (12 + 10 + 8 + 12), divided
	 * by four.
	 */
	public EditProductGridAdapter(Context context, List<String> data) {
		mContext = context;
		mData = data;
		mMoreBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.img_more_picture);
		int width = (MeasureUtil.getScreenWidth(mContext) - MeasureUtil.dip2px(mContext, (12 + 10 + 8 + 12)))/4;
		int height = width;
		params = new AbsListView.LayoutParams(width, height);
		// Add extra element
		if (mData.size() < 9)
			mData.add(mExtraUrl);
	}

	public Product getmProductData() {
		return mProductData;
	}

	public void setmProductData(Product mProductData) {
		this.mProductData = mProductData;
	}

	@Override
	public int getCount() {
		return (mData.size() > 0) ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_photo_publish_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.mDelete = (ImageView) convertView
					.findViewById(R.id.delete);
			viewHolder.mTextView = (DalrirelTextView) convertView.findViewById(R.id.text);
			viewHolder.mBody =(RelativeLayout) convertView.findViewById(R.id.body);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String url = mData.get(position);
		// A recycled cell drops the load of the photo it showed before.
		if (viewHolder.mLoad != null) {
			viewHolder.mLoad.cancelRequest();
			viewHolder.mLoad = null;
		}
		if (!url.equals(mExtraUrl)) {
			// A grey background and a cleared bitmap keep a recycled cell from showing its old
			// photo while the new one loads.
			viewHolder.mImage.setBackgroundColor(Color.LTGRAY);
			viewHolder.mImage.setImageBitmap(null);
			viewHolder.mLoad = BaseApplication.getVolleyImageLoader().get(url,
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {

						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
							// Volley first calls this at once, with a cached bitmap or null, and
							// calls it again when the download finishes, so a null bitmap is
							// skipped.
							if (imageContainer.getBitmap() != null) {
								viewHolder.mImage.setImageBitmap(imageContainer.getBitmap());
							}
						}
					});
		} else {
			viewHolder.mImage.setImageBitmap(mMoreBmp);
		}
		viewHolder.mBody.setLayoutParams(params);
		viewHolder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The first cell cannot be deleted and shows the text label. Cells 1 to 8 show the delete
		// button, which the sentinel cell hides again.
		if(position == 0){
			viewHolder.mDelete.setVisibility(View.INVISIBLE);
			viewHolder.mTextView.setVisibility(View.VISIBLE);
		}else {
			if(position < 9){
				viewHolder.mDelete.setVisibility(View.VISIBLE);
			}
			if(mData.get(position)== mExtraUrl){
				viewHolder.mDelete.setVisibility(View.INVISIBLE);
			}
			viewHolder.mTextView.setVisibility(View.GONE);
		}
		viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with five photos and the sentinel, deleting position 2 leaves four
				// photos plus the sentinel. With nine photos and no sentinel, deleting one leaves
				// eight, and the sentinel is appended.
				mData.remove(position);
				if (mData.get(mData.size() - 1) != mExtraUrl) {
					mData.add(mExtraUrl);
				}
				notifyDataSetChanged();
			}
		});
		viewHolder.mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the sentinel in last position opens the popup, which needs the context to
				// be a ProductEditActivity. Any other cell passes the whole list, trailing
				// sentinel included, to the photo viewer.
				if (url == mExtraUrl && position == mData.size() - 1) {
					((ProductEditActivity) mContext).showPopwindow();
				} else {
					Bundle outState = new Bundle();
					outState.putInt(KEY_POSITION, position);
					outState.putStringArrayList("KEY_STRINGLIST_DATA", (ArrayList<String>) mData);
					outState.putSerializable("KEY_PRODUCT", mProductData);
					PageChange.changeActivity(mContext, outState,PhotoEditWatchActivity.class);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout mBody;
		public ImageView mImage;
		public ImageView mDelete;
		public DalrirelTextView mTextView;
		/**
		 * Pending image request of this cell, kept so the next bind of a recycled cell can cancel
		 * it.
		 */
		public ImageLoader.ImageContainer mLoad;
	}

}
