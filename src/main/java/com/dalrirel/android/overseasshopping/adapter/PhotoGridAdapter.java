/*
 * Shows a grid of local images, each cell with a check button and a mask, and lets the user pick
 * up to nine of them. Selection is held in three places that each tap updates together: each
 * ImageItem's selected flag, this adapter's path list and counter, and the shared list returned by
 * PhotoUploadHelper.getImageSdUrl(). After each change, the new count goes to the TextCallback.
 * reFresh replaces the items and recounts from the shared list. Bitmaps load through BitmapCache,
 * and a result is drawn only if the ImageView's tag still matches. setTextCallback has to be
 * called before reFresh or any tap, because both call mTextCallback directly.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.extra.model.ImageItem;
import com.extra.utils.BitmapCache;
import com.extra.utils.MeasureLayoutParams;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Replaced by the constructor's list, so reFresh clears and refills the caller's own list
     * rather than a private copy.
     */
    private List<ImageItem> mData = new ArrayList<>();

    private BitmapCache mCache;

    private TextCallback mTextCallback;

    /**
     * Paths toggled by taps in this adapter; it holds only this adapter's picks, while the shared
     * helper list also holds earlier ones.
     */
    private List<String> mImagePathList = new ArrayList<>();

    /**
     * Seeded from the shared list's size, then moved by plus or minus one per tap rather than
     * recounted.
     */
    private int mSelectTotal;

    public List<String> getmImagePathList() {
        return mImagePathList;
    }

    public void setmImagePathList(List<String> mImagePathList) {
        // The held list is emptied before being swapped, so any reference obtained earlier from
        // getmImagePathList is left empty.
        this.mImagePathList.clear();
        this.mImagePathList = mImagePathList;
    }

    public List<ImageItem> getmData() {
        return mData;
    }

    public PhotoGridAdapter(Context context, List<ImageItem> data) {
        mContext = context;
        mData = data;
        mCache = new BitmapCache(mContext);
        // Starting from the shared list means images picked before this screen count toward the
        // nine-image limit.
        mSelectTotal = PhotoUploadHelper.getImageSdUrl().size();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Order matters here: the items are swapped first, then the count is recomputed, then the
     * listener is told, and only then do the cells rebind.
     */
    public void reFresh(List<ImageItem> data){
        mData.clear();
        mData.addAll(data);
        mSelectTotal = PhotoUploadHelper.getImageSdUrl().size();
        mTextCallback.onListen(mSelectTotal);
        this.notifyDataSetChanged();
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
                    R.layout.activity_photo_upload_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mImage = (ImageView) convertView
                    .findViewById(R.id.image);
            viewHolder.mBtn = (ImageView) convertView
                    .findViewById(R.id.btn_circle);

            viewHolder.mMask = convertView.findViewById(R.id.mask);
            convertView.setTag(viewHolder); // 将Holder存储到convertView中
        } else {
            // 通过tag快速将Holder 重新取出
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 每次getView时获取的viewHolder实际都是这几个对象中的一个，所以每次需要更新它的关键属性，否则无法获得正确的显示
        final ViewHolder holder = viewHolder;

        final ImageItem item = mData.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            // The path is captured when the listener is built; since a new listener is set on
            // every bind, a recycled cell always acts on its current item.
            String path = mData.get(position).getImagePath();

            @Override
            public void onClick(View v) {
                // The first shared entry counts as the cover whenever a cover bitmap exists, so
                // that one path can't be toggled here.
                if(PhotoUploadHelper.getImageSdUrl().size() > 0 && PhotoUploadHelper.getImageSdUrl().get(0).equals(path) && PhotoUploadHelper.getImageSdCoverBmp() != null){
                    MeasureToast.showToast("封面图不能被选中");
                }else if(PhotoUploadHelper.getImageSdUrl().size() < 9) {
                    if (item.isSelected()) {
                        holder.mBtn.setImageResource(R.drawable.btn_product_uncheck);
                        holder.mMask.setVisibility(View.GONE);
                        item.setIsSelected(false);
                        mSelectTotal--;
                        mImagePathList.remove(path);
                        PhotoUploadHelper.getImageSdUrl().remove(path);
                    } else {
                        holder.mBtn.setImageResource(R.drawable.btn_product_check);
                        holder.mMask.setVisibility(View.VISIBLE);
                        item.setIsSelected(true);
                        mSelectTotal++;
                        mImagePathList.add(path);
                        PhotoUploadHelper.getImageSdUrl().add(path);
                    }
                    mTextCallback.onListen(mSelectTotal);
                } else{
                    if (item.isSelected()) {
                        holder.mBtn.setImageResource(R.drawable.btn_product_uncheck);
                        holder.mMask.setVisibility(View.GONE);
                        item.setIsSelected(false);
                        mSelectTotal--;
                        mImagePathList.remove(path);
                        PhotoUploadHelper.getImageSdUrl().remove(path);
                        mTextCallback.onListen(mSelectTotal);
                    } else {
                        Util.alert(mContext, "你最多能选择9张图片", null);
                    }
                }
            }
        });

        // The tag is set before the load starts, so the image callback can tell whether this view
        // still shows the same path.
        viewHolder.mImage.setTag(item.getImagePath());
        mCache.displayBmp(viewHolder.mImage, null, item.getImagePath(),
                callback);

        // The same value is passed for both size arguments and applied to the image and the mask
        // alike, so the mask covers the image exactly.
        RelativeLayout.LayoutParams layoutParam = MeasureLayoutParams.getRelativeLayoutParams(mContext,
                MeasureUtil.getSpecifiedDistance(mContext, (float) 0.25),
                MeasureUtil.getSpecifiedDistance(mContext, (float) 0.25), 0, 0, 0, 0, false);

        viewHolder.mImage.setLayoutParams(layoutParam);
        viewHolder.mMask.setLayoutParams(layoutParam);

        // On every bind, each item whose path is in the shared list is marked as selected. These
        // loops only ever set flags, so clearing a flag is left to the tap handler.
        if(PhotoUploadHelper.getImageSdUrl().size() > 0){
            for(String url : PhotoUploadHelper.getImageSdUrl()){
                for(ImageItem itemData : mData){
                    if(url.equals(itemData.getImagePath())){
                        itemData.setIsSelected(true);
                    }
                }
            }
        }

        // The cell's look follows the item flag after the sync above, so recycled cells never keep
        // another item's check state.
        if (item.isSelected()) {
            viewHolder.mBtn.setImageResource(R.drawable.btn_product_check);
            viewHolder.mMask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mBtn.setImageResource(R.drawable.btn_product_uncheck);
            viewHolder.mMask.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The first extra parameter is compared with the view's tag, so a bitmap that arrives after
     * the view was recycled for another item is dropped.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    public class ViewHolder {
        public ImageView mImage;
        public ImageView mBtn;
        public View mMask;
    }

    public void setTextCallback(TextCallback listener) {
        mTextCallback = listener;
    }

    /**
     * Receives the current selection count after a tap changes it and after reFresh.
     */
    public interface TextCallback {
        public void onListen(int count);
    }

}
