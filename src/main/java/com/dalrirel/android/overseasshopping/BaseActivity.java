package com.dalrirel.android.overseasshopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

    /**
     * After initActionBar: a white header with the title, whose back closes the screen.
     */
    protected void initBackActionBar(String title) {
        // initActionBar must run first, or mUActionBar is null here.
        mUActionBar.getViewById(R.id.caction_back).setVisibility(View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(title);
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    /**
     * The header of an editing screen (initBackActionBar): the right text button, shown with the
     * given word, is returned for the screen's action.
     */
    protected TextView initEditActionBar(String title, String action) {
        initBackActionBar(title);
        TextView button = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
        button.setVisibility(View.VISIBLE);
        button.setText(action);
        return button;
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
        // Looked up on each call; screens without lib_loadingView are left as they are.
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
        // Runs at once on the main thread, or is posted there from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog per screen, made on first use and reused.
                if (mHandleLoading == null) {
                    mHandleLoading = new ProgressDialog(BaseActivity.this);
                    mHandleLoading.setCancelable(false);
                }
                // Showing a dialog for a finishing activity can throw, so it is skipped then.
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
                // Null when the dialog was never shown, so hiding first does nothing.
                if (mHandleLoading != null) {
                    mHandleLoading.dismiss();
                }
            }
        });
    }
}
