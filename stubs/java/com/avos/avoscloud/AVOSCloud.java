// Stand-in for the LeanCloud SDK over an in-process IM server: the cloud set-up calls. There is no remote
// cloud to reach or configure: the IM server runs in this process.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String appId, String appKey) {
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static void setNetworkTimeout(int milliseconds) {
    }
}
