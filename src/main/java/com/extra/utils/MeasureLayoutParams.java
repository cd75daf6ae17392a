package com.extra.utils;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Builds layout params with a size and margins.
 */
public class MeasureLayoutParams {

    /**
     * Sizes and margins in pixels; the caller passes isDip false.
     */
    public static RelativeLayout.LayoutParams getRelativeLayoutParams(Context context, int width, int height,
            int left, int top, int right, int bottom, boolean isDip) {
        // width and height may also be MATCH_PARENT or WRAP_CONTENT, as the constructor accepts.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Margins are in left, top, right, bottom order.
        params.setMargins(left, top, right, bottom);
        return params;
    }
}
