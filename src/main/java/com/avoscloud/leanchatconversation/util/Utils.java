package com.avoscloud.leanchatconversation.util;

import android.content.Context;

/**
 * Keeps the application context for the chat module's helpers that have none of their own.
 */
public class Utils {
    private static Context sContext;

    public void initUtil(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
