/*
 * Shows product categories as a list with a check mark on the selected one, and returns the tapped
 * category's name and id to the caller. The list comes from the static
 * PhotoPublishActivity.mTaxonsData when that is non-empty. Otherwise CategoryRequest loads it and
 * stores it in mTaxonsData, so later opens skip the request. A tap makes that row the only
 * selected item, then after 200 ms sets result code 103 and finishes.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.CategoryRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Category;
import com.dalrirel.android.overseasshopping.mvp.model.Taxons;
import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.util.ArrayList;
import java.util.List;

public class ProductClassifyActivity extends Activity {

    private ListView classifyList;
    private CategoryRequest mCategoryRequest = new CategoryRequest();
    private List<Taxons> mListData = new ArrayList<Taxons>();
    private UActionBar mUActionBar;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_classify);
        initActionBar();
        classifyList = (ListView)findViewById(R.id.classify_list);
        // On onError nothing is assigned, so the list stays empty and no adapter is ever set.
        if(PhotoPublishActivity.mTaxonsData.size()>0){
            // The cached list object is shared, not copied, so selection flags set here persist
            // and the last choice is checked again on the next open.
            mListData =PhotoPublishActivity.mTaxonsData;
            classifyList.setAdapter(new CategoryAdapter());

        }else{
            //数据请求
            mCategoryRequest.loadCategoryData(new IModelResponseComplete<Category>() {
                @Override
                public void onSuccess(Category model, ArrayList<Category> items, String message) {
                    mListData = model.getTaxons();
                    PhotoPublishActivity.mTaxonsData = mListData;
                    classifyList.setAdapter(new CategoryAdapter());
                }

                @Override
                public void onError(String errorMessage, String message) {

                }
            });
        }

    }

    private void initActionBar() {
		mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));

		((ImageView) mUActionBar.getViewById(R.id.caction_back)).setVisibility(View.VISIBLE);
		mUActionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductClassifyActivity.this.finish();
			}
		});

		// The header takes the activity's own title text.
		mUActionBar.setTitle(getTitle().toString());
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
	
	}

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size() > 0 ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public DalrirelTextView mText;
            public ImageView mImage;

        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The holder is final so that the click listener created below can capture it.
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ProductClassifyActivity.this).inflate(R.layout.activity_product_classify_item, null);
                holder.mImage = (ImageView) view.findViewById(R.id.image);
                holder.mText = (DalrirelTextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mText.setText(mListData.get(position).getName());
            
            // Recycled rows keep their old visibility, so both cases must be set on every bind.
            if(mListData.get(position).isSelect()) {
            	holder.mImage.setVisibility(View.VISIBLE);
            } else {
            	holder.mImage.setVisibility(View.GONE);
            }
            
            // A new listener is set on each bind, so a recycled row always acts for its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// A row that is already selected only keeps its mark. Any other tap clears
                	// every flag, marks this row, and redraws the list so exactly one check shows.
                	if(mListData.get(position).isSelect()) {
                    	holder.mImage.setVisibility(View.VISIBLE);
                    } else {
                    	for(Taxons mTaxons : mListData) {
                        	mTaxons.setIsSelect(false);
                        }
                    	mListData.get(position).setIsSelect(true);
                    	notifyDataSetChanged();
                    }
                	
                	// The result is sent 200 ms after the tap, which gives the redrawn check mark
                	// time on screen before the page closes.
                	new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("KEY_CATEGORY", mListData.get(position).getName());
                            intent.putExtra("KEY_CATEGORY_ID", mListData.get(position).getId());
                            // The caller must look for result code 103 and read the "KEY_CATEGORY"
                            // and "KEY_CATEGORY_ID" extras.
                            ProductClassifyActivity.this.setResult(103, intent);
                            ProductClassifyActivity.this.finish();
                        }
                    }, 200);
                    
                }
            });

            return view;
        }
    }
}
