package com.dalrirel.android.overseasshopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.interfaces.ILoading;

/**
 * Base of the app's screens: the custom header bar, the page loading view (lib_loadingView) and
 * a blocking dialog while an operation runs.
 */
public class BaseActivity extends Activity implements ILoading {
    protected UActionBar mUActionBar;
    private ProgressDialog mHandleLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens draw their own header.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Call after setContentView: the header is the layout's custiom_header_holder.
     */
    protected void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
    }

    @Override
    public void showLoading() {
        setLoadingVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        setLoadingVisibility(View.GONE);
    }

    private void setLoadingVisibility(int visibility) {
        View loading = findViewById(R.id.lib_loadingView);
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }

    /**
     * May be called from any thread.
     */
    @Override
    public void showHandleLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHandleLoading == null) {
                    mHandleLoading = new ProgressDialog(BaseActivity.this);
                    mHandleLoading.setCancelable(false);
                }
                if (!isFinishing()) {
                    mHandleLoading.show();
                }
            }
        });
    }

    /**
     * May be called from any thread.
     */
    @Override
    public void hideHandleLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHandleLoading != null) {
                    mHandleLoading.dismiss();
                }
            }
        });
    }
}
