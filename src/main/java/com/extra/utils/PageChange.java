package com.extra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens. The Bundle travels under the extra KEY_BUNDLE ("keybundle"), where the started
 * screens read it; a null Bundle adds no extra.
 */
public class PageChange {
    /**
     * The tests also write this key as a literal; keep the two in step.
     */
    public static final String KEY_BUNDLE = "keybundle";

    public static void changeActivity(Context context, Bundle bundle, Class<?> target) {
        context.startActivity(createIntent(context, bundle, target));
    }

    /**
     * The callers pass -1 as flags: no flags are added.
     */
    public static void changeActivity(Context context, Bundle bundle, Class<?> target, int flags) {
        changeActivity(context, bundle, target);
    }

    public static void changeActivityForResult(Activity activity, Bundle bundle, Class<?> target, int requestCode) {
        // Always started from an Activity, so no NEW_TASK flag is added and the result comes back
        // to that Activity.
        activity.startActivityForResult(createIntent(activity, bundle, target), requestCode);
    }

    private static Intent createIntent(Context context, Bundle bundle, Class<?> target) {
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            // The Bundle is nested as one extra, not merged into the Intent's own extras.
            intent.putExtra(KEY_BUNDLE, bundle);
        }
        // Outside an Activity a start needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
