package com.extra.utils;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Builds layout params with a size and margins.
 */
public class MeasureLayoutParams {

    /**
     * isDip tells that the sizes and margins are in dp; otherwise they are pixels.
     */
    public static RelativeLayout.LayoutParams getRelativeLayoutParams(Context context, int width, int height,
            int left, int top, int right, int bottom, boolean isDip) {
        if (isDip) {
            width = MeasureUtil.dip2px(context, width);
            height = MeasureUtil.dip2px(context, height);
            left = MeasureUtil.dip2px(context, left);
            top = MeasureUtil.dip2px(context, top);
            right = MeasureUtil.dip2px(context, right);
            bottom = MeasureUtil.dip2px(context, bottom);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        return params;
    }
}
