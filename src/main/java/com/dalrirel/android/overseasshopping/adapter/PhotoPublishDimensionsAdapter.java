/*
 * Lists editable product variants (ProductDimen), one row each, with a numbered label, a spec text
 * field, a count field, a presell switch and a delete button. Each edit is written straight back
 * into the backing list, and the caller reads that list through getProductDimenList. A row whose
 * variant id is -1, or any row when no product data is loaded, is removed locally; otherwise a
 * VariantRequest delete runs first, and the row is removed only on success. When the list empties,
 * the host is told through clickAddDimensions(true). The context must be a PhotoPublishActivity,
 * since it is cast to one for these calls.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.extra.customviews.DEditText;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.customviews.UISwitchButton;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.VariantRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Variant;
import com.dalrirel.android.overseasshopping.mvp.model.extra.ProductDimen;
import com.dalrirel.android.overseasshopping.mvp.presenter.PhotoPublishPresenter;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoPublishActivity;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.util.ArrayList;

public class PhotoPublishDimensionsAdapter extends BaseAdapter{

    /**
     * The constructor replaces this with the caller's list, so row edits and deletions change the
     * caller's data directly.
     */
    private ArrayList<ProductDimen> mData = new ArrayList<>();
    private Context mContext;
    private PhotoPublishPresenter mPresenter;

    public PhotoPublishDimensionsAdapter(Context context, ArrayList<ProductDimen> data){
        this.mContext = context;
        this.mData = data;
        // Used here only to style the two edit fields of each row.
        mPresenter = new PhotoPublishPresenter(context);
    }

    @Override
    public int getCount() {
        return mData.size() > 0 ? mData.size() : 0;
    }

    public ArrayList<ProductDimen> getProductDimenList(){
        return mData;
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
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.part_photo_publish_dimensions, null);
            viewHolder.mBtnDelete = (DalrirelTextView) convertView
                    .findViewById(R.id.deleteButton);
            viewHolder.mNameNum = (DalrirelTextView) convertView.findViewById(R.id.name);
            viewHolder.mEditDimen = (DEditText) convertView.findViewById(R.id.dimensionsEdit);
            viewHolder.mEditCount = (DEditText) convertView.findViewById(R.id.countText);
            viewHolder.mSwitchBtn = (UISwitchButton) convertView.findViewById(R.id.presellButton);
            convertView.setTag(viewHolder); // 将Holder存储到convertView中
        } else {
            // 通过tag快速将Holder 重新取出
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are labelled from 1; for example, position 0 shows "商品规格1".
        viewHolder.mNameNum.setText("商品规格"+(position+1));
        viewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A variant id of -1, or no loaded product, means there is nothing to delete
                // remotely, so the row goes without a request.
                if(mData.get(position).getVariantId() == -1 || PhotoUploadHelper.getProductData() == null){
                    // Removing shifts the later rows down; notifyDataSetChanged rebinds them, so
                    // their labels and captured positions are renewed.
                    mData.remove(position);
                    if(mData.size() < 1){
                        ((PhotoPublishActivity)mContext).clickAddDimensions(true);
                    }
                    notifyDataSetChanged();
                }else {
                    ((PhotoPublishActivity) mContext).showHandleLoading();
                    // The loading indicator shown before this call is hidden in both callbacks,
                    // and the list changes only on success.
                    new VariantRequest().delete(PhotoUploadHelper.getProductData().getId(),
                            mData.get(position).getVariantId(), new IModelResponseComplete<Variant>() {
                                @Override
                                public void onSuccess(Variant model, ArrayList<Variant> collection, String msg) {
                                    ((PhotoPublishActivity) mContext).hideHandleLoading();
                                    MeasureToast.showToast("删除成功");
                                    // Uses the position captured when this row was last bound, and
                                    // removes the row only after the server confirms the delete.
                                    mData.remove(position);
                                    if(mData.size() < 1){
                                        ((PhotoPublishActivity)mContext).clickAddDimensions(true);
                                    }
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String msg, String jsonData) {
                                    ((PhotoPublishActivity) mContext).hideHandleLoading();
                                    MeasureToast.showToast("删除失败");
                                }
                            });

                }
            }
        });

        // Applied on every bind, so recycled rows are styled the same as freshly inflated ones.
        mPresenter.setDalrirelEditTextStyle(viewHolder.mEditDimen.getEditText());
        mPresenter.setDalrirelEditTextStyle(viewHolder.mEditCount.getEditText());

        viewHolder.mEditCount.setOnTextChangeListner(new DEditText.OnTextChangeListener(){
            @Override
            public void onTextChanged(String text) {
                // Text that fails isValidText, or that Integer.valueOf can't parse (such as "abc"
                // or a number too big for int), stores a count of 0.
                if(MeasureTextUtil.isValidText(text)) {
                    try {
                        mData.get(position).setCount(Integer.valueOf(text));
                    } catch (Exception e) {
                        mData.get(position).setCount(0);
                    }
                }else{
                    mData.get(position).setCount(0);
                }
            }
        });
        // The count is turned into a string by concatenation; for example, a count of 3 shows "3".
        viewHolder.mEditCount.setText(""+mData.get(position).getCount());

        viewHolder.mEditDimen.setOnTextChangeListner(new DEditText.OnTextChangeListener(){
            @Override
            public void onTextChanged(String text) {
                // The raw field text is stored as it is, with no trimming or checking.
                mData.get(position).setDimen(text);
            }
        });
        viewHolder.mEditDimen.setText(mData.get(position).getDimen());

        viewHolder.mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mData.get(position).setIsPresell(isChecked);
            }
        });
        // The new listener is attached first, as for the texts above, so a recycled row's old
        // listener can't write this state to the position it held before.
        if(mData.get(position).isPresell()){
            viewHolder.mSwitchBtn.setMChecked(true);
        }else{
            viewHolder.mSwitchBtn.setMChecked(false);
        }

        return convertView;
    }

    /**
     * Built once per inflated row and kept as its tag, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        public DalrirelTextView mBtnDelete;
        public DalrirelTextView mNameNum;
        public DEditText mEditDimen;
        public DEditText mEditCount;
        public UISwitchButton mSwitchBtn;
    }
}
