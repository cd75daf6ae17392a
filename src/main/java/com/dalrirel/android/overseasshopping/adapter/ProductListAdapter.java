/*
 * Shows a list of products, each with its first image, name, price, sales and likes. In normal
 * mode, tapping a row opens ProductDetailsActivity, and the edit button opens ProductEditActivity
 * after clearing the shared upload state. Calling setEditStateChangeList(true) switches to edit
 * mode: each row slides right by 34dp and hides the edit button, and taps toggle the product's
 * isClick flag and its entry in mSelectData. Leaving edit mode clears every flag and slides the
 * rows back, while isInit keeps that slide from running on first display. changeSaleState changes
 * availability for a batch of products, one request at a time, each started by the previous
 * success.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.ProductModel;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.mvp.view.ProductEditActivity;
import com.dalrirel.android.overseasshopping.util.ImageHelper;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.util.ArrayList;
import java.util.List;

/**发销售中 或 已下架 的商品*/
public class ProductListAdapter extends BaseAdapter {

    private Context mContext;
    private boolean isEdit;
    /**
     * Stays true until the first mode switch, so the first normal-mode bind doesn't animate rows
     * back to zero.
     */
    private boolean isInit = true;
    /**
     * Reassigned on every bound row, so this field holds only the most recently started animation.
     */
    private ObjectAnimator mTranslation;
    OnDataCompleteListener listener;
    /**
     * Products ticked in edit mode, in tap order; emptied by updateProductAvailableChangeList.
     */
    private List<Product> mSelectData = new ArrayList<>();
    private List<Product> mData;
    private IModelResponseComplete<Product> modelResponseComplete;

    /**
     * If either argument is null, both fields stay null, and getCount then reports no rows.
     */
    public ProductListAdapter(Context context, List<Product> data) {
        if(context != null && data != null) {
            this.mContext = context;
            mData = data;
        }
    }

    /**
     * Rebinds the visible rows, which starts their slide animation in the chosen direction.
     */
    public void setEditStateChangeList(boolean isEdit){
        this.isEdit = isEdit;
        isInit = false;
        notifyDataSetChanged();
    }
    public void updateProductAvailableChangeList(){
        notifyDataSetChanged();
        mSelectData.clear();
    }

    public List<Product> getmSelectData(){return mSelectData;}
    public boolean isEdit(){return this.isEdit;}

    public List<Product> getmData(){return mData;}

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position) != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_product_pager_item, null);
            viewHolder.mImage = (NetworkImageView) convertView.findViewById(R.id.image);
            viewHolder.mName = (DalrirelTextView) convertView.findViewById(R.id.name);
            viewHolder.mPrice = (DalrirelTextView) convertView.findViewById(R.id.price);
            viewHolder.mSale = (DalrirelTextView) convertView.findViewById(R.id.sale);
            viewHolder.mLove = (DalrirelTextView) convertView.findViewById(R.id.love);
            viewHolder.mBtn = (ImageView) convertView.findViewById(R.id.button);
            viewHolder.mBtnCircle = (ImageView) convertView.findViewById(R.id.btn_circle);
            viewHolder.mLayout = (RelativeLayout) convertView.findViewById(R.id.product_body);
            viewHolder.mContainer = (RelativeLayout) convertView.findViewById(R.id.container);
            convertView.setTag(viewHolder); // 将Holder存储到convertView中
        } else {
            // 通过tag快速将Holder 重新取出
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any failure along this chain, such as no master or an empty image list, clears the image
        // instead, which also wipes a recycled row's old picture.
        try{
            viewHolder.mImage.setImageUrl(ImageHelper.getFullUrl(mData.get(position).
                    getMaster().getImages().get(0).getSmall_url()), ImageHelper.getImageLoader());
        }catch (Exception e){
            viewHolder.mImage.setImageDrawable(null);
        }
        viewHolder.mName.setText(mData.get(position).getName());
        viewHolder.mPrice.setText(mData.get(position).getDisplay_price());
        viewHolder.mSale.setText("销量: "+mData.get(position).getSold_count());
        viewHolder.mLove.setText("喜欢: "+mData.get(position).getFollowers());

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read when the tap happens, not when the row was bound.
                if (isEdit) {
                    if(mData.get(position).isClick()){
                        finalViewHolder.mBtnCircle.setImageResource(R.drawable.btn_circle_product_uncheck);
                        mData.get(position).setIsClick(false);
                        // List.remove(Object) matches by equals, so the same product leaves the
                        // selection.
                        mSelectData.remove(mData.get(position));
                    }else{
                        finalViewHolder.mBtnCircle.setImageResource(R.drawable.btn_circle_product_check);
                        mData.get(position).setIsClick(true);
                        mSelectData.add(mData.get(position));
                    }
                }else{
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra(ProductDetailsActivity.P_PRODUCT_ID,mData.get(position).getId());
                    mContext.startActivity(intent);
                }
            }
        });
        viewHolder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared upload state is cleared before the editor opens, so images or data
                // from an earlier edit don't carry over.
                PhotoUploadHelper.clearData();
                ProductEditActivity.changeToThis(mContext, mData.get(position));
            }
        });

        if (isEdit) {
            if(mData.get(position).isClick()){
                finalViewHolder.mBtnCircle.setImageResource(R.drawable.btn_circle_product_check);
            }else{
                finalViewHolder.mBtnCircle.setImageResource(R.drawable.btn_circle_product_uncheck);
            }
            // The slide runs to an absolute offset, so rebinding a row that is already shifted
            // animates it to the same place.
            mTranslation = ObjectAnimator.ofFloat(viewHolder.mLayout, View.TRANSLATION_X,MeasureUtil.dip2px(mContext,34));
            mTranslation.setDuration(300);
            mTranslation.start();
            viewHolder.mBtn.setVisibility(View.GONE);
        }else{
            viewHolder.mBtn.setVisibility(View.VISIBLE);
            if(!isInit) {
                // Every product's flag is cleared on each normal-mode bind after the first switch;
                // mSelectData itself is not emptied here.
                for (Product product : mData) {
                    product.setIsClick(false);
                }
                mTranslation = ObjectAnimator.ofFloat(viewHolder.mLayout, View.TRANSLATION_X, MeasureUtil.dip2px(mContext, 0));
                mTranslation.setDuration(300);
                mTranslation.start();
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public NetworkImageView mImage;
        public DalrirelTextView mName;
        public DalrirelTextView mPrice;
        public DalrirelTextView mSale;
        public DalrirelTextView mLove;
        public ImageView mBtn;
        public ImageView mBtnCircle;
        public RelativeLayout mLayout;
        public RelativeLayout mContainer;
    }

    /**
     * A listener interface that is stored and handed back through the getter and setter below.
     */
    public interface OnDataCompleteListener{
        void finish(List list);
    }

    /**
     * Reports the result of changeSaleState: success once every product has been updated, or
     * failure along with the number still left.
     */
    public interface onChangeSaleStateListener{
        void onSuccess();
        void onFail(int selectNum);
    }

    public OnDataCompleteListener getOnDataCompleteListener() {
        return listener;
    }

    public void setOnDataCompleteListener(OnDataCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Updates each product in data one after another, and removes each one from both data and
     * mData as it succeeds. For example, with 3 products, 3 requests run in order, and after the
     * third onSuccess fires and the selection is cleared. If the second fails, onFail(2) is
     * reported and the chain stops. An empty list sends nothing and reports nothing.
     */
    public void changeSaleState(final List<Product> data, final int available_on,
                                final onChangeSaleStateListener listener){
        final ProductModel productRequest = new ProductModel();
        if(data.size() > 0){
             // Kept in a field so the callback can pass itself to the next request in the chain.
             modelResponseComplete = new IModelResponseComplete<Product>() {
                @Override
                public void onSuccess(Product model, ArrayList<Product> collection, String msg) {
                    // The head of data is removed from mData by equals before being dropped from
                    // data, so the list shows the update at once.
                    mData.remove(data.get(0));
                    data.remove(0);
                    notifyDataSetChanged();
                    if(data.size() > 0)
                        productRequest.updateProductAvailable(data.get(0).getId(),
                                data.get(0).getStore_id(), available_on, modelResponseComplete);
                    else{
                        listener.onSuccess();
                        updateProductAvailableChangeList();
                    }
                }
                @Override
                public void onError(String msg, String jsonData) {
                    listener.onFail(data.size());
                }
            };
            productRequest.updateProductAvailable(data.get(0).getId(), data.get(0).getStore_id(),
                            available_on, modelResponseComplete);
        }
    }
}
