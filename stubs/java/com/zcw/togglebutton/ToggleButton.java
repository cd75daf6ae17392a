// Stand-in for the togglebutton library's ToggleButton (no registry serves it): a small on/off
// switch drawn as a rounded track with a round spot; a tap flips it and tells OnToggleChanged.
package com.zcw.togglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalrirel.android.overseasshopping.R;

public class ToggleButton extends View {
    private boolean mToggleOn;
    private OnToggleChanged mListener;
    private int mOnColor;
    private int mOffColor;
    private int mOffBorderColor;
    private int mSpotColor;
    private float mBorderWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        mOnColor = a.getColor(R.styleable.ToggleButton_onColor, 0xFF4EBB7F);
        mOffColor = a.getColor(R.styleable.ToggleButton_offColor, 0xFFFFFFFF);
        mOffBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, 0xFFDADBDA);
        mSpotColor = a.getColor(R.styleable.ToggleButton_spotColor, 0xFFFFFFFF);
        mBorderWidth = a.getDimension(R.styleable.ToggleButton_borderWidth, 2 * getResources().getDisplayMetrics().density);
        a.recycle();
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float radius = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mToggleOn ? mOnColor : mOffBorderColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (!mToggleOn) {
            mRect.inset(mBorderWidth, mBorderWidth);
            mPaint.setColor(mOffColor);
            canvas.drawRoundRect(mRect, radius - mBorderWidth, radius - mBorderWidth, mPaint);
        }
        mPaint.setColor(mSpotColor);
        float cx = mToggleOn ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - mBorderWidth, mPaint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
