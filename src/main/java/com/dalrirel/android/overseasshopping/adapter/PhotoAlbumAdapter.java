/*
 * Builds the rows of an album picker list, one per ImageBucket, showing its name, its picture
 * count and a thumbnail of its first picture loaded through BitmapCache. getView reuses recycled
 * rows through ViewHolder, clears the old picture, tags the ImageView with the path it asked for
 * and passes the shared callback to displayBmp. The callback draws a bitmap only while that path
 * is still the view's tag, so a slow load cannot land on a row that now shows another album.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.utils.MBaseAdapter;
import com.extra.model.ImageBucket;
import com.extra.utils.BitmapCache;

import java.util.List;

/**
 * One row per album: its first picture, its name and how many pictures it holds.
 */
public class PhotoAlbumAdapter extends MBaseAdapter<ImageBucket> {
    /**
     * One cache per adapter, made from the context in the constructor and used for the thumbnail
     * of every row.
     */
    private BitmapCache mCache;

    public PhotoAlbumAdapter(Context context, List<ImageBucket> data) {
        super(context, data);
        mCache = new BitmapCache(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_photo_upload_item, null);
            holder = new ViewHolder();
            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mCount = (TextView) convertView.findViewById(R.id.count);
            // The holder rides on the row view's tag, so getTag hands it back when the row is
            // recycled; the ImageView inside carries its own, separate tag holding the path.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = mList.get(position);
        holder.mName.setText(bucket.getBucketName());
        // The count goes in as a String, because setText with a bare int would be read as a string
        // resource id.
        holder.mCount.setText("" + bucket.getImageList().size());
        // Cleared before any load so a recycled row never keeps the previous album's thumbnail,
        // and an album with no pictures stays blank.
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
            // The bitmap is applied only when params[0] equals the view's current tag, the path
            // set in getView; a null bitmap leaves the view cleared.
            if (bitmap != null && params[0].equals(imageView.getTag())) {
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
