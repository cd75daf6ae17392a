/*
 * Lists the products of one state for the current user's store, paging with a counter that both
 * the first load and footer taps go through. Each answer retitles this state's tab in the parent
 * FragmentProduct with the total count. A total of zero shows a state-specific empty message;
 * otherwise the adapter is filled or extended and the footer is told whether more pages exist.
 * When this state is the parent pager's current page, the parent's edit button is shown only if
 * the adapter holds data. The list, loading view and empty layout are switched so that one shows
 * at a time.
 */
package com.dalrirel.android.overseasshopping.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.ProductListAdapter;
import com.dalrirel.android.overseasshopping.adapter.ProductViewPagerAdapter;
import com.dalrirel.android.overseasshopping.model.ProductModel;
import com.dalrirel.android.overseasshopping.model.UserModel;
import com.dalrirel.android.overseasshopping.mvp.model.ProductWrapObject;
import com.dalrirel.android.overseasshopping.mvp.view.FragmentProduct;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.ui.DropDownListView;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends Fragment implements View.OnClickListener {


    private ProductListAdapter mAdapter;
    private DropDownListView mListView;

    private LinearLayout mEmptyLayout;
    private DalrirelTextView mEmptyLabel;
    private DalrirelTextView mEmptyExtra;

    /**
     * Read from the arguments, and used both as the request's state and as the tab index compared
     * against the parent pager's current item.
     */
    private int mState;
    private View mLoad;

    private ProductModel mProductRequest = new ProductModel();

    private UserModel model = new UserModel();


    private static final String KEY_STATE = "state";
    /**
     * Read once in onCreate and sent with every product request.
     */
    private int mStoreId;


    /**
     * Returns null until the first answer with a nonzero total has built the adapter.
     */
    public ProductListAdapter getmAdapter() {
        return mAdapter != null ? mAdapter : null;
    }

    public static ProductListFragment newInstance(int state){

        ProductListFragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE,state);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStoreId = BaseApplication.getmUserManager().getStoreId();
        // The state comes from the bundle set by newInstance.
        mState = getArguments().getInt(KEY_STATE);

    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_pager, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWidget(view);
        showLoading();
        // The first load always asks for page 1.
        reFresh(1, mState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
    }

    private void initWidget(View view) {

        mLoad = view.findViewById(R.id.loading_view);

        mListView = (DropDownListView) view.findViewById(R.id.list);

        mEmptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same margin formula as the order list: 27% of the screen height minus 50dp.
        rParams.topMargin = (int) (MeasureUtil.getScreenHeight(getActivity()) * 0.27
            - MeasureUtil.dip2px(getActivity(), 50));
        mEmptyLayout.setLayoutParams(rParams);

        mEmptyLabel = (DalrirelTextView) view.findViewById(R.id.emptyLabel);
        mEmptyExtra = (DalrirelTextView) view.findViewById(R.id.emptyExtra);

        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The pre-increment asks for the page after the one last requested.
                reFresh(++mPage, mState);
            }
        });

        mListView.setShowFooterWhenNoMore(true);


    }

    /**
     * The shared page counter: the page last asked for. A recreated view loads page 1 again, which
     * replaces the rows the adapter kept.
     */
    private int mPage = 1;
    @Override
    public void onClick(View v) {

    }

    private void showLoading(){

        // Each of the three show methods makes exactly one of the list, loading view and empty
        // layout visible.
        mListView.setVisibility(View.GONE);
        mLoad.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyView(int position){

        mListView.setVisibility(View.GONE);
        mLoad.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        // Only the sale state shows the extra line; every other state gets the generic label with
        // it hidden.
        if(position == ProductViewPagerAdapter.STATE_SALE){
            mEmptyLabel.setText("目前没有正在销售的商品");
            mEmptyExtra.setVisibility(View.VISIBLE);
        }
        else {
            mEmptyLabel.setText("还没有相关商品");
            mEmptyExtra.setVisibility(View.GONE);
        }

    }

    private void showContainer(){
        mListView.setVisibility(View.VISIBLE);
        mLoad.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);

    }


    /**
     * The page parameter is stored in the field mPage; only this argument decides
     * whether the list is cleared.
     */
    public void reFresh(final int page, final int state){
        // Set before the request is sent, and onError leaves it unchanged, so the next footer tap
        // counts from this page even if this request fails.
        ProductListFragment.this.mPage = page;
        mProductRequest.loadProductData(page, state, mStoreId, new IModelResponse<ProductWrapObject>() {
            // The tab title is the sale label or the off-shelf label followed by the total in
            // parentheses, for example (12) for a total of 12.
            @Override public void onSuccess(ProductWrapObject model, ArrayList<ProductWrapObject> list) {

                ((FragmentProduct) ProductListFragment.this.getParentFragment())
                    .changeTabText(
                        mState,
                        mState == ProductViewPagerAdapter.STATE_SALE ?
                            "销售中(" + model.getTotal_count() + ")" : "已下架" + "(" + model
                                .getTotal_count() + ")");
                // A zero total skips the adapter entirely and turns off further pages.
                if(model.getTotal_count() == 0){
                    if(mState == ProductViewPagerAdapter.STATE_SALE){
                        showEmptyView(ProductViewPagerAdapter.STATE_SALE);
                    }
                    else {
                        showEmptyView(ProductViewPagerAdapter.STATE_SOLD_OUT);
                    }
                    mListView.setHasMore(false);
                }
                else {
                    showContainer();
                    if (null == mAdapter) {

                        // The first nonempty answer builds the adapter over the returned product
                        // list itself.
                        mAdapter = new ProductListAdapter(getActivity(), model.getProducts());
                        mListView.setAdapter(mAdapter);
                    } else {
                        // Page 1 replaces the data, and the selection made among the old rows, and
                        // later pages append. The data list is the adapter's own, so it is edited
                        // in place.
                        if (page <= 1) {
                            mAdapter.getmData().clear();
                            mAdapter.getmSelectData().clear();
                        }
                        mAdapter.getmData().addAll(model.getProducts());
                        mAdapter.notifyDataSetChanged();

                    }
                    // Attaches the adapter if the list has none, which also covers a recreated
                    // view reusing the adapter.
                    if (mListView.getAdapter() == null) {
                        mListView.setAdapter(mAdapter);

                    }

                    // The server's per_page value is the threshold. For example, 8 products with
                    // per_page 10 ends paging, while exactly 10 keeps the footer.
                    if (model.getProducts().size() < model.getPer_page()) {
                        mListView.setHasMore(false);
                    } else {
                        mListView.setHasMore(true);
                    }
                    // Ends the footer's loading state; the zero-total branch does not call this.
                    mListView.onBottomComplete();

                    // Only the fragment whose state matches the pager's current page touches the
                    // parent's edit button, so a tab out of view cannot hide it.
                    if(((FragmentProduct) ProductListFragment.this.getParentFragment()).mPager.getCurrentItem() == mState){

                        mAdapter.setOnDataCompleteListener(new ProductListAdapter.OnDataCompleteListener() {
                            @Override public void finish(List data) {
                                if(data != null && data.size() > 0){
                                    ((FragmentProduct) ProductListFragment.this.getParentFragment())
                                        .mTxtEdit.setVisibility(View.VISIBLE);
                                }
                                else {
                                    ((FragmentProduct) ProductListFragment.this.getParentFragment())
                                        .mTxtEdit.setVisibility(View.GONE);

                                }
                            }
                        });
                        // The listener is called at once with the current data so the edit button
                        // matches this answer right away.
                        mAdapter.getOnDataCompleteListener().finish(mAdapter.getmData());
                    }

                }
            }

            @Override public void onError(String msg) {
                // The loading ends, with no next page until the list loads again from page 1:
                // a footer in sight that offers one would ask for it again at once.
                mLoad.setVisibility(View.GONE);
                mListView.setHasMore(false);
                mListView.onBottomComplete();
            }
        });



    }

}
