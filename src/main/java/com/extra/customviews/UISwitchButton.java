package com.extra.customviews;

import android.content.Context;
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

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackOn = getResources().getDrawable(R.drawable.switch_btn_bg_green);
        mTrackOff = getResources().getDrawable(R.drawable.switch_btn_bg_white);
        mKnob = getResources().getDrawable(R.drawable.switch_btn_normal);
        mKnobPressed = getResources().getDrawable(R.drawable.switch_btn_pressed);
        // Clickable so a tap reaches CompoundButton's performClick, which flips the state.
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
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp, 100 by 60 px at density 2; resolveSize keeps an exact parent size
        // or caps at an AT_MOST one.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on press changes so the pressed knob shows.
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
        // The knob is an h by h square; at 100 by 60 it starts at x 40 when on.
        int left = isChecked() ? w - h : 0;
        knob.setBounds(left, 0, left + h, h);
        knob.draw(canvas);
    }
}
