// Stand-in for the togglebutton library's ToggleButton (no registry serves it): a small on/off
// switch drawn as a rounded track with a round spot; a tap flips it and tells OnToggleChanged.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private static final int ON_COLOR = 0xFF4EBB7F, OFF_BORDER_COLOR = 0xFFDADBDA, WHITE = 0xFFFFFFFF;
    private boolean mToggleOn;
    private OnToggleChanged mListener;
    private final float mBorderWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        if (mToggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
        return super.performClick();
    }

    /** Switches on and tells the listener. */
    public void toggleOn() {
        setToggleOn();
        if (mListener != null) {
            mListener.onToggle(true);
        }
    }

    /** Switches off and tells the listener. */
    public void toggleOff() {
        mToggleOn = false;
        invalidate();
        if (mListener != null) {
            mListener.onToggle(false);
        }
    }

    /** Switches on without telling the listener. */
    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public boolean getToggleState() {
        return mToggleOn;
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float radius = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mToggleOn ? ON_COLOR : OFF_BORDER_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (!mToggleOn) {
            mRect.inset(mBorderWidth, mBorderWidth);
            mPaint.setColor(WHITE);
            canvas.drawRoundRect(mRect, radius - mBorderWidth, radius - mBorderWidth, mPaint);
        }
        mPaint.setColor(WHITE);
        float cx = mToggleOn ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - mBorderWidth, mPaint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
