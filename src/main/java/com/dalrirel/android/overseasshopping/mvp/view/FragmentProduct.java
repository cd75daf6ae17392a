/*
 * Hosts a ViewPager of two ProductListFragment pages, with a tab strip, an edit button and an add
 * button. The edit button drives the current page's ProductListAdapter through edit mode. On
 * confirmation it asks that adapter to change the sale state of the selected products, after which
 * both pages reload. Switching pages ends edit mode on the page being left. The add button clears
 * PhotoUploadHelper and shows the presenter's popup, and showPopWindowOnResume delays that until
 * onResume.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.ProductListAdapter;
import com.dalrirel.android.overseasshopping.adapter.ProductViewPagerAdapter;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.dalrirel.android.overseasshopping.mvp.view.fragment.ProductListFragment;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.utils.Util;

/**
 * The product tab: products on sale (page 0) and delisted (page 1). The edit button selects
 * products of the current page to delist or re-list them; the add button opens the add-photo
 * popup of a new product.
 */
public class FragmentProduct extends Fragment implements View.OnClickListener {
    public ViewPager mPager;
    public TextView mTxtEdit;
    private LinearLayout mTabStrip;
    private ProductViewPagerAdapter mAdapter;
    private FragmentProductPresenter mPresenter;
    private String mSaleTitle = "销售中";
    private String mSoldTitle = "已下架";
    private boolean mShowPopWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        mTxtEdit = (TextView) view.findViewById(R.id.edit);
        // Starts hidden. Only onPageSelected and changed alter its visibility afterwards.
        mTxtEdit.setVisibility(View.GONE);
        mTxtEdit.setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // Both titles are kept here so that changeTabText can pass the pair again after changing
        // one of them.
        mAdapter = new ProductViewPagerAdapter(getChildFragmentManager(), mSaleTitle, mSoldTitle);
        mPager.setAdapter(mAdapter);
        mTabStrip = (LinearLayout) view.findViewById(R.id.tab);
        MainActivity.setupTabStrip(mTabStrip, mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With two pages, 1 - position is the page just left; for example, selecting page
                // 1 checks page 0.
                ProductListAdapter other = getListAdapter(1 - position);
                if (other != null && other.isEdit()) {
                    leaveEditMode(other);
                }
                ProductListAdapter current = getListAdapter(position);
                // The edit button shows only when the newly selected page has at least one
                // product.
                mTxtEdit.setVisibility(current != null && current.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        mPresenter = new FragmentProductPresenter(getActivity());
        // The popup is built once per view and dismissed in onDestroyView.
        mPresenter.setPopWindow();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShowPopWindow) {
            mShowPopWindow = false;
            // Posted to the view so the popup opens after the resumed view is laid out and
            // attached to its window.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    showAddPopWindow();
                }
            });
        }
    }

    /**
     * Opens the add-product popup once this tab is on screen.
     */
    public void showPopWindowOnResume() {
        mShowPopWindow = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed so the popup does not outlive the view it was shown over.
        mPresenter.getmPopWindow().dismiss();
    }

    public void changeTabText(int position, String text) {
        // Any position other than STATE_SALE is treated as the delisted page.
        if (position == ProductViewPagerAdapter.STATE_SALE) {
            mSaleTitle = text;
        } else {
            mSoldTitle = text;
        }
        mAdapter.setTabTitle(mSaleTitle, mSoldTitle);
        ((TextView) mTabStrip.getChildAt(position)).setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                showAddPopWindow();
                break;
            case R.id.edit:
                clickEdit();
                break;
        }
    }

    private void showAddPopWindow() {
        // A new product starts with no photos.
        PhotoUploadHelper.clearData();
        mPresenter.showPopWindow(getView());
    }

    private ProductListAdapter getListAdapter(int position) {
        // Every caller checks this result for null before using it.
        return ((ProductListFragment) mAdapter.getItem(position)).getmAdapter();
    }

    /**
     * First tap: edit mode. Second tap: delist (page 0) or re-list (page 1) the selected products,
     * or just leave edit mode when none is selected.
     */
    private void clickEdit() {
        final int position = mPager.getCurrentItem();
        final ProductListAdapter adapter = getListAdapter(position);
        if (adapter == null) {
            return;
        }
        // The action word serves as the button text, the dialog text and the toast text; page 0
        // gives 下架.
        final String action = position == ProductViewPagerAdapter.STATE_SALE ? "下架" : "上架";
        if (!adapter.isEdit()) {
            // The first tap only switches the adapter to selection and relabels the button with
            // the action.
            adapter.setEditStateChangeList(true);
            mTxtEdit.setText(action);
            return;
        }
        // A second tap with nothing selected just leaves edit mode, without any request.
        if (adapter.getmSelectData().size() < 1) {
            leaveEditMode(adapter);
            return;
        }
        // For example, 3 products selected on page 0 ask 确定下架选中的3件商品吗？. The null negative listener
        // means cancelling keeps edit mode and the selection.
        Util.alert(getActivity(), "", "确定" + action + "选中的" + adapter.getmSelectData().size() + "件商品吗？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeSaleState(adapter, position, action);
                    }
                }, null);
    }

    /** availableOn: 0 delists (page 0), 1 re-lists (page 1). */
    private void changeSaleState(final ProductListAdapter adapter, int availableOn, final String action) {
        // The button stays disabled until an answer arrives, so a second tap cannot start another
        // change.
        mTxtEdit.setEnabled(false);
        adapter.changeSaleState(adapter.getmSelectData(), availableOn, new ProductListAdapter.onChangeSaleStateListener() {
            @Override
            public void onSuccess() {
                MeasureToast.showToast(action + "成功");
                changed(adapter);
            }

            @Override
            public void onFail(int selectNum) {
                // selectNum is the count the adapter reports as failed; for example, 2 gives
                // 2件商品下架失败.
                MeasureToast.showToast(selectNum + "件商品" + action + "失败");
                changed(adapter);
            }
        });
    }

    /**
     * After a delist or re-list both pages load again.
     */
    private void changed(ProductListAdapter adapter) {
        mTxtEdit.setEnabled(true);
        leaveEditMode(adapter);
        // Checked before the reload below, against the adapter's current count.
        if (adapter.getCount() < 1) {
            mTxtEdit.setVisibility(View.GONE);
        }
        reload();
    }

    /**
     * Both pages load again from their first page.
     */
    public void reload() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ProductListFragment page = (ProductListFragment) mAdapter.getItem(i);
            // Pages whose view has not been created yet are skipped.
            if (page.getView() != null) {
                page.reFresh(1, i);
            }
        }
    }

    private void leaveEditMode(ProductListAdapter adapter) {
        // The selection is cleared before leaving edit mode, so the next edit starts with nothing
        // selected.
        adapter.getmSelectData().clear();
        adapter.setEditStateChangeList(false);
        // Restores the button's default label after the action word replaced it.
        mTxtEdit.setText("编辑");
    }
}
