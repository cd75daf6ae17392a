package com.extra.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Cropping frame laid over the content: a square across the width (a tenth of it left free on
 * each side), centred in the space below the top bar. Outside the frame the content is dimmed.
 * Frame positions are in content coordinates.
 */
public class ClipView extends View {
    private int mCustomTopBarHeight;
    private int mClipLeftMargin;
    private int mClipTopMargin;
    private int mClipWidth;
    private int mClipHeight;
    private OnDrawListenerComplete mOnDrawListenerComplete;
    private Paint mMaskPaint = new Paint();
    private Paint mFramePaint = new Paint();

    /**
     * Only this constructor exists, so the view is created in code.
     */
    public ClipView(Context context) {
        super(context);
        // Black at alpha 0xAA, about two-thirds opaque.
        mMaskPaint.setColor(0xAA000000);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
    }

    public void setCustomTopBarHeight(int height) {
        mCustomTopBarHeight = height;
    }

    public int getCustomTopBarHeight() {
        return mCustomTopBarHeight;
    }

    /**
     * The listener is told once the frame is computed (posted after the view got its size).
     */
    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        mOnDrawListenerComplete = listener;
    }

    public void removeOnDrawCompleteListener() {
        mOnDrawListenerComplete = null;
    }

    public int getClipWidth() {
        return mClipWidth;
    }

    public int getClipHeight() {
        return mClipHeight;
    }

    public int getClipLeftMargin() {
        return mClipLeftMargin;
    }

    public int getClipTopMargin() {
        return mClipTopMargin;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width 1080 gives a margin of 108 and an 864 square.
        mClipLeftMargin = w / 10;
        mClipWidth = w - 2 * mClipLeftMargin;
        mClipHeight = mClipWidth;
        // With h 1920 and a bar of 150: 150 + (1920 - 150 - 864) / 2 = 603. The bar height must be
        // set before the size is known.
        mClipTopMargin = mCustomTopBarHeight + (h - mCustomTopBarHeight - mClipHeight) / 2;
        // Posted so the listener runs after layout, when the getters already hold the new frame.
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnDrawListenerComplete != null) {
                    mOnDrawListenerComplete.onDrawCompelete();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int right = mClipLeftMargin + mClipWidth;
        int bottom = mClipTopMargin + mClipHeight;
        // Four strips cover everything outside the frame without overlapping, so no area is dimmed
        // twice.
        canvas.drawRect(0, 0, w, mClipTopMargin, mMaskPaint);
        canvas.drawRect(0, bottom, w, h, mMaskPaint);
        canvas.drawRect(0, mClipTopMargin, mClipLeftMargin, bottom, mMaskPaint);
        canvas.drawRect(right, mClipTopMargin, w, bottom, mMaskPaint);
        // The 2 px stroke is centred on the frame's edge.
        canvas.drawRect(mClipLeftMargin, mClipTopMargin, right, bottom, mFramePaint);
    }

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }
}
