/*
 * Runs the app's main screen, where a TabWrapper picks one of four tab fragments and onCheckChange
 * adds, shows or hides them. Each fragment is made once and found again by the tag "tab" plus its
 * index. readKeyBundle runs on create and on each new intent, so a caller can choose the tab and
 * ask for the add-product popup. Camera results start the product flow, and other results are
 * passed down the whole fragment tree. A static instance lets other screens close this one, and
 * setupTabStrip links a row of texts to any pager.
 */
package com.dalrirel.android.overseasshopping;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.FragmentMessage;
import com.avoscloud.leanchatconversation.activity.ChatRoomActivity;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.dalrirel.android.overseasshopping.adapter.OrderViewPagerAdapter;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.dalrirel.android.overseasshopping.mvp.view.FragmentProduct;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoClipActivity;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoPublishActivity;
import com.dalrirel.android.overseasshopping.mvp.view.SetActivity;
import com.dalrirel.android.overseasshopping.mvp.view.StatisticsActivity;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.ui.CRadioButton;
import com.dalrirel.ui.TabWrapper;
import com.extra.utils.PageChange;

import java.io.File;
import java.util.List;

/**
 * The main screen: four tabs, mine, messages, orders and products (index 3). The "keybundle"
 * may name the tab (KEY_TAB_POSITION) and ask for the add-product popup (KEY_SHOW_POPWINDOW).
 */
public class MainActivity extends FragmentActivity implements TabWrapper.IOnCheckedChangeListener {
    /**
     * Keys read from the "keybundle" extra by readKeyBundle.
     */
    private static final String KEY_TAB_POSITION = "KEY_TAB_POSITION";
    private static final String KEY_SHOW_POPWINDOW = "KEY_SHOW_POPWINDOW";
    /**
     * The tab shown when there is no bundle or the bundle has no position.
     */
    private static final int TAB_ORDER = 2;
    private static final int TAB_PRODUCT = 3;
    private static final String TAG_TAB = "tab";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that same screen, so
     * a later instance is not cleared when an older one is destroyed.
     */
    private static MainActivity mInstance;

    /**
     * The order of ids fixes each tab's index, and that index is used as the position, the tag
     * suffix and the case in newTab; TAB_ORDER and TAB_PRODUCT depend on this order.
     */
    private final int[] mTabIds = {R.id.tabMine, R.id.tabMessage, R.id.tabOrder, R.id.tabProduct};
    private TabWrapper mTabWrapper;

    /**
     * Closes the main screen, if it is open.
     */
    public static void finishThis() {
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        mInstance = this;
        mTabWrapper = new TabWrapper();
        for (int id : mTabIds) {
            mTabWrapper.addTab((CRadioButton) findViewById(id));
        }
        mTabWrapper.setOnCheckedChangeListener(this);
        // The change listener is set before this first selection.
        readKeyBundle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later calls to getIntent then return this intent, not the one that first started the
        // screen.
        setIntent(intent);
        readKeyBundle(intent);
        // Back from publishing or editing a product: the product lists are out of date.
        FragmentProduct product = (FragmentProduct) getSupportFragmentManager().findFragmentByTag(TAG_TAB + TAB_PRODUCT);
        // The fragment may exist with no view, for example before its first onCreateView, and then
        // there is nothing to reload.
        if (product != null && product.getView() != null) {
            product.reload();
        }
    }

    private void readKeyBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra("keybundle");
        // A position from the bundle must be 0 to 3 because it indexes mTabIds.
        int position = TAB_ORDER;
        boolean showPopWindow = false;
        if (bundle != null) {
            position = bundle.getInt(KEY_TAB_POSITION, TAB_ORDER);
            showPopWindow = bundle.getBoolean(KEY_SHOW_POPWINDOW, false);
        }
        // The popup wins over the position: a bundle {KEY_TAB_POSITION: 0, KEY_SHOW_POPWINDOW:
        // true} still selects index 3, the products tab.
        if (showPopWindow) {
            position = TAB_PRODUCT;
        }
        mTabWrapper.select(mTabIds[position]);
        if (showPopWindow) {
            // The product fragment may have just been added by a transaction that is still
            // pending, and findFragmentByTag only sees it once that transaction is run.
            getSupportFragmentManager().executePendingTransactions();
            ((FragmentProduct) getSupportFragmentManager().findFragmentByTag(TAG_TAB + TAB_PRODUCT)).showPopWindowOnResume();
        }
    }

    /**
     * Shows the tab's fragment, made the first time, and hides the others.
     */
    @Override
    public void onCheckChange(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mTabIds.length; i++) {
            // Tags are "tab0" to "tab3", the same ones onNewIntent and readKeyBundle look up.
            Fragment fragment = fm.findFragmentByTag(TAG_TAB + i);
            if (i == position) {
                if (fragment == null) {
                    // Made only the first time the tab is selected; after that it is only hidden
                    // and shown, so it keeps its state.
                    transaction.add(R.id.container, newTab(i), TAG_TAB + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    private Fragment newTab(int position) {
        switch (position) {
            case 0:
                return new MineFragment();
            case 1:
                // The message tab gets the signed-in user's id as a string and is marked as the
                // buyer side.
                FragmentMessage message = new FragmentMessage();
                Bundle args = new Bundle();
                args.putString(FragmentMessage.P_USER_ID, String.valueOf(BaseApplication.getmUserManager().getUserId()));
                args.putBoolean(ChatRoomActivity.P_IS_BUYER, true);
                message.setArguments(args);
                return message;
            case TAB_ORDER:
                return new OrderFragment();
            // Index 3, TAB_PRODUCT.
            default:
                return new FragmentProduct();
        }
    }

    /**
     * The camera's photo starts a new product; any other result goes to the tabs' fragments (the
     * order lists reload on RESULT_OK).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragment requests carry a fragment index in the upper 16 bits, so the screen's own
        // codes, all below 65536, shift to 0 here.
        if ((requestCode >> 16) != 0) {
            return; // a fragment's own request: super has passed it on
        }
        if (requestCode == FragmentProductPresenter.REQUEST_TAKE_PHOTO) {
            onPhotoTaken(resultCode);
        } else {
            // Every fragment gets the result, including ones that did not ask for this code, so
            // each must check the request code itself.
            passOnResult(getSupportFragmentManager(), requestCode, resultCode, data);
        }
    }

    private void passOnResult(FragmentManager fm, int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = fm.getFragments();
        // With no list there is nothing to pass on.
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                // Recurses into each fragment's children, so fragments nested inside tabs, such as
                // the order pager's pages, get the result too.
                passOnResult(fragment.getChildFragmentManager(), requestCode, resultCode, data);
            }
        }
    }

    private void onPhotoTaken(int resultCode) {
        // The path the product presenter stored when it started the camera.
        String path = FragmentProductPresenter.mTakePhotoUrl;
        // A canceled capture, an empty path or a file that was never written ends here, with no
        // new screen.
        if (resultCode != RESULT_OK || !MeasureTextUtil.isValidText(path) || !new File(path).exists()) {
            return;
        }
        // With no photos picked yet, this photo first goes to the clip screen; otherwise it joins
        // the picked photos and the publish screen opens.
        if (PhotoUploadHelper.getImageSdUrl().size() < 1) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_IMAGE_URL", path);
            PageChange.changeActivity(this, bundle, PhotoClipActivity.class);
        } else {
            PhotoUploadHelper.getImageSdUrl().add(path);
            PageChange.changeActivity(this, null, PhotoPublishActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Fills a tab strip with one text per page of the pager; a tap turns to that page and the
     * current page's text is highlighted.
     */
    public static void setupTabStrip(final LinearLayout strip, final ViewPager pager) {
        // Clearing the strip first means a second call rebuilds it rather than adding a second set
        // of texts.
        strip.removeAllViews();
        // Makes one text per page, so a pager with three pages gets three texts; the pager must
        // already have its adapter.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(strip.getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            // A copy of the loop index that the click listener can keep.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives each text an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ViewPager.SimpleOnPageChangeListener highlight = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Assumes the strip holds only the TextViews added above, one per page, in page
                // order.
                for (int i = 0; i < strip.getChildCount(); i++) {
                    ((TextView) strip.getChildAt(i)).setTextColor(i == position ? 0xff29c1bc : Color.GRAY);
                }
            }
        };
        pager.addOnPageChangeListener(highlight);
        // Applies the highlight once for the current page, because the listener only runs when the
        // page changes.
        highlight.onPageSelected(pager.getCurrentItem());
    }

    /**
     * The mine tab: settings and account statistics.
     */
    public static class MineFragment extends Fragment implements View.OnClickListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_mine, container, false);
            view.findViewById(R.id.mine_set).setOnClickListener(this);
            view.findViewById(R.id.mine_statistics).setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Only the settings and statistics views use this listener, so any click other than
            // settings opens statistics.
            if (v.getId() == R.id.mine_set) {
                PageChange.changeActivity(getActivity(), null, SetActivity.class);
            } else {
                PageChange.changeActivity(getActivity(), null, StatisticsActivity.class);
            }
        }
    }

    /**
     * The order tab: the four order lists in a pager.
     */
    public static class OrderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_order, container, false);
            ViewPager pager = (ViewPager) view.findViewById(R.id.order_view_pager);
            // The pages are fragments inside this fragment, so they need its child fragment
            // manager, not the activity's.
            pager.setAdapter(new OrderViewPagerAdapter(getChildFragmentManager()));
            setupTabStrip((LinearLayout) view.findViewById(R.id.order_page_tab), pager);
            return view;
        }
    }
}
