/*
 * Shows the photos picked for publishing as a grid of square cells, with a trailing add-picture
 * button. reFreshAllData rebuilds the display list from the path list that PhotoUploadHelper
 * keeps. Local files become resized bitmaps and remote paths stay as URL strings, which getView
 * loads through Volley. Deleting a cell removes the same index from both the URL list and the
 * display list, so the two must stay index for index. Taps open a viewer or the add menu on the
 * host activity, passing the position under KEY_POSITION.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.dalrirel.android.overseasshopping.model.PhotoRequest;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoEditWatchActivity;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoPublishActivity;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoPublishWatchActivty;
import com.dalrirel.android.overseasshopping.mvp.view.ProductEditActivity;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示选中的图片
 */
public class PublishGridAdapter extends BaseAdapter {

    private Context mContext;       //上下文
    private Bitmap mMoreBmp;        //添加图片按钮
    /**
     * Holds a Bitmap for local images (and the add button) or a String URL for remote ones;
     * getView branches on that type.
     */
    private List<Object> mAllData = new ArrayList<Object>();
    private PhotoRequest photoRequest = new PhotoRequest();

    private AbsListView.LayoutParams params;

    public static final String KEY_POSITION = "KEY_POSITION";

    public PublishGridAdapter(Context context) {
        this.mContext = context;
        // The add-button bitmap is compared by reference (==) later, so this single instance marks
        // the add cell.
        this.mMoreBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_more_picture);
        PhotoUploadHelper.getImageSdBmp().clear();
        reFreshAllData(PhotoUploadHelper.getImageSdUrl());
        //计算出GridView item要显示图片的高宽
        int width = (MeasureUtil.getScreenWidth(context) - MeasureUtil.dip2px(context, 42)) / 4;
        //图片的宽等于高
        int height = width;

        params = new AbsListView.LayoutParams(width, height);
    }


    @Override
    public int getCount() {
        return mAllData.size() > 0 ? mAllData.size() : 0;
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
        ViewHolder holder;

        if (convertView == null) {
            //获取页面布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_photo_publish_grid_item, null);
            holder = new ViewHolder();

            holder.mImage = (ImageView) convertView.findViewById(R.id.image);   //获取页面中的图片
            holder.mDelete = (ImageView) convertView.findViewById(R.id.delete); //获取删除图片
            holder.mTextView = (DalrirelTextView) convertView.findViewById(R.id.text);
            holder.mBody = (RelativeLayout) convertView.findViewById(R.id.body);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cells are reused, so the previous image request for this holder is cancelled before the
        // new item is bound.
        final Object object = mAllData.get(position);
        // A recycled cell drops the load of the picture it showed before.
        if (holder.mLoad != null) {
            holder.mLoad.cancelRequest();
            holder.mLoad = null;
        }
        if (object instanceof Bitmap) {
            holder.mImage.setImageBitmap((Bitmap) object);
        } else {
            // Volley's ImageLoader may call onResponse at once with a null bitmap when the image
            // is not cached, so only a non-null bitmap is set.
            holder.mLoad = BaseApplication.getVolleyImageLoader().get((String) object, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    if (imageContainer.getBitmap() != null) {
                        holder.mImage.setImageBitmap(imageContainer.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }
        holder.mBody.setLayoutParams(params);
        // Cell 0 is the cover: it gets the text label and cannot be deleted from the grid.
        if (position == 0) {
            holder.mDelete.setVisibility(View.INVISIBLE);
            holder.mTextView.setVisibility(View.VISIBLE);
        } else {
            // Cells 1 to 8 show the delete icon, except the add button.
            if (position < 9) {
                holder.mDelete.setVisibility(View.VISIBLE);
            }
            if (mAllData.get(position) == mMoreBmp) {
                holder.mDelete.setVisibility(View.INVISIBLE);
            }
            holder.mTextView.setVisibility(View.GONE);
        }


        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_POSITION, position);
                // With product data present the edit viewer opens, otherwise the publish viewer;
                // in both branches the add button at the last position opens the add menu instead.
                if (PhotoUploadHelper.getProductData() != null) {
                    if (object instanceof Bitmap) {
                        if (object == mMoreBmp && position == mAllData.size() - 1) {
                            ((PhotoPublishActivity) mContext).showPopwindow();
                        } else {
                            PageChange.changeActivity(mContext, bundle, PhotoEditWatchActivity.class);
                        }
                    } else {
                        PageChange.changeActivity(mContext, bundle, PhotoEditWatchActivity.class);
                    }
                } else {
                    if (object instanceof Bitmap) {
                        if (object == mMoreBmp && position == mAllData.size() - 1) {
                            ((PhotoPublishActivity) mContext).showPopwindow();//显示添加图片选择菜单
                        } else {
                            PageChange.changeActivity(mContext, bundle, PhotoPublishWatchActivty.class);//查看原图
                        }
                    } else {
                        PageChange.changeActivity(mContext, bundle, PhotoPublishWatchActivty.class);//查看原图
                    }
                }
            }
        });

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from PhotoUploadHelper's list at the same position, which holds
                // only while that list and mAllData line up.
                final String url = PhotoUploadHelper.getImageSdUrl().get(position);
                // A path with no local file is a remote image: the server delete must succeed
                // before the cell is removed, and on failure the list is left unchanged and a
                // toast is shown.
                if (!new File(url).exists()) {//不是本地图片时需要先请求服务器删除
                    ((PhotoPublishActivity) mContext).showHandleLoading();
                    photoRequest.deleteImage(url, new IModelResponseComplete<Object>() {
                        @Override
                        public void onSuccess(Object obj, ArrayList<Object> arrayList, String response) {
                            reFresh(position);
                            ((ProductEditActivity) mContext).hideHandleLoading();
                        }

                        @Override
                        public void onError(String error, String response) {
                            MeasureToast.showToast("删除失败");
                            ((ProductEditActivity) mContext).hideHandleLoading();
                        }
                    });
                } else {
                    reFresh(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageView mImage;
        public ImageView mDelete;
        public DalrirelTextView mTextView;
        public RelativeLayout mBody;
        /**
         * The pending Volley request for this cell, kept so a reused cell can cancel it.
         */
        public ImageLoader.ImageContainer mLoad;
    }

    /**
     * 根据图片路径列表重建显示数据，第0个为封面
     *
     * @param selectedDataList 图片路径列表
     */
    public List<Object> reFreshAllData(List<String> selectedDataList) {
        mAllData.clear();
        for (int i = 0; i < selectedDataList.size(); i++) {
            try {
                if (i == 0) {
                    if (new File(selectedDataList.get(0)).exists()) {
                        if (PhotoUploadHelper.getImageSdCoverBmp() == null) {
                            PhotoUploadHelper.setImageSdCoverBmp(PhotoUploadHelper.revitionImageSize(selectedDataList.get(0)));
                        }
                        mAllData.add(PhotoUploadHelper.getImageSdCoverBmp());
                    } else {
                        mAllData.add(selectedDataList.get(0));
                    }
                } else {
                    if(new File(selectedDataList.get(i)).exists()) {
                        mAllData.add(PhotoUploadHelper.revitionImageSize(selectedDataList.get(i)));
                    } else {
                        mAllData.add(PhotoUploadHelper.getImageSdUrl().get(i));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The path keeps its place, so this list and the URL list stay index for index.
                mAllData.add(selectedDataList.get(i));
            }
        }
        // The add button is appended only below nine entries: 8 photos give 9 cells with the
        // button, 9 photos give 9 cells without it.
        if (mAllData.size() < 9) {
            mAllData.add(mMoreBmp);
        }
        return mAllData;
    }

    public void reFresh(List<String> selectedDataList) {
        reFreshAllData(selectedDataList);
        notifyDataSetChanged();
    }

    /**
     * Removes one photo from both lists. If the grid was full (9 photos, no button), the last
     * entry is now a photo, so the add button is appended again: 8 photos plus the button.
     */
    private void reFresh(int position) {
        PhotoUploadHelper.getImageSdUrl().remove(position);
        mAllData.remove(position);
        if (mAllData.get(mAllData.size() - 1) == mMoreBmp) {      //如果到最后一个，则为选择按钮
        } else {
            mAllData.add(mMoreBmp);
        }
        notifyDataSetChanged();
    }
}
