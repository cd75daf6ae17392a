package com.extra.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dalrirel.android.overseasshopping.R;

/**
 * On/off switch: a tap flips it. Drawn from the switch_btn_* drawables: a green track when on, a
 * white one when off, with the knob at the right or the left end.
 */
public class UISwitchButton extends CompoundButton {
    private Drawable mTrackOn;
    private Drawable mTrackOff;
    private Drawable mKnob;
    private Drawable mKnobPressed;
    private int mWidth;
    private int mHeight;

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        mWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, (int) (50 * density));
        mHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, (int) (30 * density));
        a.recycle();
        mTrackOn = getResources().getDrawable(R.drawable.switch_btn_bg_green);
        mTrackOff = getResources().getDrawable(R.drawable.switch_btn_bg_white);
        mKnob = getResources().getDrawable(R.drawable.switch_btn_normal);
        mKnobPressed = getResources().getDrawable(R.drawable.switch_btn_pressed);
        setClickable(true);
    }

    /**
     * Sets the state and redraws; a change is reported to the OnCheckedChangeListener.
     */
    public void setMChecked(boolean checked) {
        setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Drawable track = isChecked() ? mTrackOn : mTrackOff;
        track.setBounds(0, 0, w, h);
        track.draw(canvas);
        Drawable knob = isPressed() ? mKnobPressed : mKnob;
        int left = isChecked() ? w - h : 0;
        knob.setBounds(left, 0, left + h, h);
        knob.draw(canvas);
    }
}
