package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.R;
import com.extra.model.ImageBucket;
import com.extra.utils.BitmapCache;

import java.util.List;

/**
 * One row per album: its first picture, its name and how many pictures it holds.
 */
public class PhotoAlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBucket> mData;
    private BitmapCache mCache;

    public PhotoAlbumAdapter(Context context, List<ImageBucket> data) {
        mContext = context;
        mData = data;
        mCache = new BitmapCache(context);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_photo_upload_item, null);
            holder = new ViewHolder();
            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mCount = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = mData.get(position);
        holder.mName.setText(bucket.getBucketName());
        holder.mCount.setText("" + bucket.getImageList().size());
        holder.mImage.setImageBitmap(null);
        if (bucket.getImageList().size() > 0) {
            String path = bucket.getImageList().get(0).getImagePath();
            // The tag tells a late bitmap of a recycled row from the one the row now shows.
            holder.mImage.setTag(path);
            mCache.displayBmp(holder.mImage, null, path, callback);
        }
        return convertView;
    }

    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    class ViewHolder {
        ImageView mImage;
        TextView mName;
        TextView mCount;
    }
}
