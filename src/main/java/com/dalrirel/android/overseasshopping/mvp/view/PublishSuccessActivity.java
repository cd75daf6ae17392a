/*
 * Shown after a product is published, this screen offers two next steps. Add opens
 * FragmentProductPresenter's popup, whose dismissal hides the mask. Preview opens
 * ProductDetailsActivity with the id read from the launching intent's "keybundle" bundle. A
 * REQUEST_TAKE_PHOTO result comes back through onActivityResult, which adds the photo path to
 * PhotoUploadHelper's shared list and opens PhotoPublishActivity. Closing or pressing back returns
 * to MainActivity's tab 3.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.android.overseasshopping.util.UActionBar;

import java.io.File;
import java.io.IOException;

/**
 * 上传成功界面
 */
public class PublishSuccessActivity extends Activity implements View.OnClickListener {

    private DalrirelTextView addBut;
    private DalrirelTextView previewBut;
    private UActionBar mUActionBar;
    private ImageView successImage;
    LinearLayout mMainLayout;
    View mMask;

    FragmentProductPresenter mPresenter;

    /**
     * The published product's id, 0 when the bundle lacks it; only the preview button uses it.
     */
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_succeed);
        mMainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mMask = findViewById(R.id.mask);
        init();
        initActionBar();
        mPresenter = new FragmentProductPresenter(this);
        // setPopWindow is called before getmPopWindow, and the returned popup gets the dismiss
        // listener that hides the mask.
        mPresenter.setPopWindow();
        mPresenter.getmPopWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMask.setVisibility(View.GONE);
            }
        });

        // The launching intent must carry the "keybundle" bundle, because getBundleExtra's result
        // is used without a null check.
        productId = getIntent().getBundleExtra("keybundle").getInt(ProductDetailsActivity.P_PRODUCT_ID,0);
    }



    /**
     * 初始化自定义ActionBar
     */
    private void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));

        ImageView mRClose = (ImageView) mUActionBar.getViewById(R.id.caction_close);
        mRClose.setVisibility(View.VISIBLE);
        mRClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack(false);
            }
        });
        mUActionBar.setTitle(getTitle().toString());//设置title内容
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.successs_add:
                mPresenter.showPopWindow(mMainLayout);
                break;
            case R.id.successs_preview:

                Intent intent = new Intent(PublishSuccessActivity.this,ProductDetailsActivity.class);
                intent.putExtra(ProductDetailsActivity.P_PRODUCT_ID,productId);
                // With FLAG_ACTIVITY_CLEAR_TOP, if ProductDetailsActivity is already in the task,
                // the activities above it are finished instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FragmentProductPresenter.REQUEST_TAKE_PHOTO:
                // With an empty photo list, the new photo becomes the cover: a resized bitmap is
                // read from the file and stored as the cover before the path is added. If reading
                // fails, nothing is added and a toast is shown.
                if (PhotoUploadHelper.getImageSdUrl().size() < 1 && MeasureTextUtil.isValidText(FragmentProductPresenter.mTakePhotoUrl)
                        &&
                        new File(FragmentProductPresenter.mTakePhotoUrl).exists()
                        ) {
                    try {
                        Bitmap bitmap = PhotoUploadHelper.revitionImageSize(FragmentProductPresenter.mTakePhotoUrl);
                        PhotoUploadHelper.setImageSdCoverBmp(bitmap);
                        PhotoUploadHelper.getImageSdUrl().add(FragmentProductPresenter.mTakePhotoUrl);
                        PageChange.changeActivity(this, null, PhotoPublishActivity.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        MeasureToast.showToast("添加图片异常");
                    }
                } else {
                    // Later photos only need the file to exist; the path is appended and the
                    // publish screen is opened.
                    if (MeasureTextUtil.isValidText(FragmentProductPresenter.mTakePhotoUrl)
                            &&
                            new File(FragmentProductPresenter.mTakePhotoUrl).exists()) {
                        PhotoUploadHelper.getImageSdUrl().add(FragmentProductPresenter.mTakePhotoUrl);
                        PageChange.changeActivity(this, null, PhotoPublishActivity.class);
                    }
                    }

                break;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both close and back pass false for KEY_SHOW_POPWINDOW.
     */
    private void clickBack(boolean isAddProduct) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_POSITION", 3);
        bundle.putBoolean("KEY_SHOW_POPWINDOW", isAddProduct);
        PageChange.changeActivity(this, bundle, MainActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack(false);
    }

    /**
     * 初始化控件
     */
    private void init(){
        // Both buttons share onClick, which tells them apart by view id.
        successImage = (ImageView) findViewById(R.id.successs_image);
        addBut = (DalrirelTextView) findViewById(R.id.successs_add);
        previewBut = (DalrirelTextView) findViewById(R.id.successs_preview);

        addBut.setOnClickListener(this);
        previewBut.setOnClickListener(this);
    }
}
