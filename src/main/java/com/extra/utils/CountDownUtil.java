package com.extra.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Count-down on a button: while it runs the button shows the seconds left and is disabled; at the
 * end it gets its own text back and is enabled again.
 */
public class CountDownUtil extends CountDownTimer {
    private TextView mView;
    private CharSequence mText;

    public CountDownUtil(Context context, long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        mView = view;
        // Saved before the first tick so that onFinish can put it back.
        mText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        // Whole seconds, rounded down: 59999 ms left shows 59.
        mView.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mView.setText(mText);
        mView.setEnabled(true);
    }
}
