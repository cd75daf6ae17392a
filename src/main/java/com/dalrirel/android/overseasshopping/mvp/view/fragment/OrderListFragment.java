/*
 * Pages through the orders of one state, which is passed in the arguments. The fragment is both
 * the OrderModel's response listener and the list footer's click listener. The view's creation
 * asks for page 1, and each footer tap asks for the next page. onSuccess appends rows, or replaces
 * them when page is 1 and an adapter already exists, and uses the size of the answer to decide
 * whether more pages exist. A failed later page moves the counter back, and an OK activity result
 * reloads from page 1.
 */
package com.dalrirel.android.overseasshopping.mvp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.OrderListAdapter;
import com.dalrirel.android.overseasshopping.model.OrderModel;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.model.OrderWrapper;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.ui.DropDownListView;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

/**
 * A list fragment showing orders of one state.
 * Use the {@link OrderListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderListFragment extends ListFragment implements IModelResponse<OrderWrapper>,View.OnClickListener {
    private final String TAG = "OrderListFragment";
    private static final int R_REFRESH_SELF = 598;
    private static final String P_STATE = "state";
    private OrderModel mOrderModel;
    /**
     * The adapter's backing list; it is cleared and extended in place, then the adapter is
     * notified.
     */
    private ArrayList<Order> mList = new ArrayList<>();
    private OrderListAdapter mAdapter;
    private Order.State mState;
    /**
     *   数据加载中的view
     * */
    private View mLoadingView;

    /**
     *    数据为空的view
     * */
    private View mEmtpyView;

    /**
     *  列表控件
     * */
    private DropDownListView mListView;

    public OrderListFragment() {
        // The counters start at page 1 with 10 orders per page; onCreate sets page to 1 again.
        page = 1;
        perPage = 10;
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param state the order state to list.
     * @return A new instance of fragment OrderListFragment.
     */
    public static OrderListFragment newInstance(Order.State state) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putSerializable(P_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mState = (Order.State) getArguments().getSerializable(P_STATE);
        }
        page = 1;
        mOrderModel = new OrderModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_list, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = view.findViewById(R.id.lib_loadingView);
        mEmtpyView = view.findViewById(R.id.empty_view);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is 27% of the screen height minus 50dp. For example, a 1920px-high screen
        // at density 3 gives 518 - 150 = 368px.
        rParams.topMargin = (int)(MeasureUtil.getScreenHeight(getActivity()) * 0.27 - MeasureUtil.dip2px(getActivity(),50));
        mEmtpyView.setLayoutParams(rParams);

        mListView = (DropDownListView)getListView();
        mListView.setEmptyView(mEmtpyView);
        // setEmptyView can show the empty view while no adapter is set, so it is hidden for the
        // first load.
        mEmtpyView.setVisibility(View.GONE);

        // The footer calls this fragment's onClick, which asks for the next page.
        mListView.setOnBottomListener(this);
        mListView.setShowFooterWhenNoMore(true);

        showLoading();
        load(page,perPage);
    }




    /**
     *  加载数据
     *  @param page  加载第几页
     *  @param perPage 每次加载多少
     *
     * */
    private void load(int page,int perPage){
        mOrderModel.fetchOrderList(mState, page, perPage, this);
    }


    @Override public void onSuccess(OrderWrapper model, ArrayList<OrderWrapper> list) {
        Log.d(TAG," list is loaded " + model.getOrders().size() );
        // The first answer builds the adapter over mList, whatever the page.
        if(null == mAdapter) {
            mList.addAll(model.getOrders());
            mAdapter = new OrderListAdapter(this.getActivity(), this,mList,mState);
            mListView.setAdapter(mAdapter);
        } else {
            // On page 1 (the first load or after an OK result) the old rows are dropped and
            // hasMore is reset before the new rows go in.
            if(page <= 1){
                mListView.setHasMore(true);
                mList.clear();
            }
            mList.addAll(model.getOrders());
            mAdapter.notifyDataSetChanged();
            if(mListView.getAdapter() == null){
                mListView.setAdapter(mAdapter);
            }
        }
        // A short page ends paging. With perPage 10, an answer of 7 orders sets no more, while
        // exactly 10 keeps the footer, and the next page may come back empty.
        mListView.setHasMore(!(model.getOrders().size() < perPage));
        // Ends the footer's loading state so another tap is accepted.
        mListView.onBottomComplete();
        hideLoading();
    }

    @Override public void onError(String msg) {
        // A failed page is asked for again by the next tap on the footer.
        Log.e(TAG,"订单数据加载失败:" + msg);
        // Stepping back lets the next tap's pre-increment land on the same page. For example, a
        // failed page 3 sets page to 2, and the next tap asks for 3 again. Page 1 is never
        // lowered.
        if(page > 1){
            page--;
        }
        mListView.onBottomComplete();
        hideLoading();
    }

    private int page;
    private int perPage;
    @Override
    public void onClick(View v) {
        if(mListView != null){
            // The pre-increment keeps page equal to the page last asked for, which onSuccess and
            // onError read.
            load(++page,perPage);
        }
    }


    private void hideLoading(){
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading(){
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an OK result the list reloads from page 1, and onSuccess replaces the rows.
        if(resultCode == getActivity().RESULT_OK ){
            showLoading();
            page = 1;
            load(page,perPage);
        }
    }
}
