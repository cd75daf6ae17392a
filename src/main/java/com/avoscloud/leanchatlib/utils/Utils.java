package com.avoscloud.leanchatlib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.avoscloud.leanchatlib.controller.ChatManager;

/**
 * Small helpers of the chat library.
 */
public class Utils {
    private static final String TAG = "leanchatlib";

    /**
     * A spinner already showing; the caller dismisses it.
     */
    public static ProgressDialog showSpinnerDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cannot dismiss it, so the caller must always dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Logs the calling method when ChatManager's debug log is on.
     */
    public static void log() {
        if (ChatManager.isDebugEnabled()) {
            // Element 0 is log itself; element 1 is the method that called it.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
