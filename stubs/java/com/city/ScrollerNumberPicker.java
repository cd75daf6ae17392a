// Stand-in for the city picker library's ScrollerNumberPicker (no registry serves it): a small
// wheel of texts. Dragging moves the rows; on release it settles on the row nearest the middle and
// tells OnSelectListener.endSelect that row's index and text.
package com.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ScrollerNumberPicker extends View {
    private static final int NORMAL_COLOR = 0xFF999999, SELECTED_COLOR = 0xFF000000, LINE_COLOR = 0xFFCCCCCC, ROWS = 5;
    private ArrayList<String> mData = new ArrayList<String>();
    private int mSelected;
    private float mDownY;
    private float mOffset;
    private OnSelectListener mListener;
    private final float mNormalSize;
    private final float mSelectedSize;
    private final float mUnitHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mNormalSize = 14 * density;
        mSelectedSize = 18 * density;
        mUnitHeight = 40 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** New rows; the first one is selected. */
    public void setData(ArrayList<String> data) {
        mData = data;
        mSelected = 0;
        invalidate();
    }

    /** Selects the row at index without telling the listener. */
    public void setDefault(int index) {
        mSelected = index;
        invalidate();
    }

    /** The selected text, "" when there are no rows. */
    public String getSelectedText() {
        return mData.isEmpty() ? "" : mData.get(mSelected);
    }

    public int getListSize() {
        return mData.size();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    /** The row that the current drag brings to the middle. */
    private int rowAtMiddle() {
        int index = mSelected - Math.round(mOffset / mUnitHeight);
        return Math.max(0, Math.min(mData.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            mOffset = event.getY() - mDownY;
            invalidate();
            if (mListener != null) {
                int row = rowAtMiddle();
                mListener.selecting(row, mData.get(row));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mSelected = rowAtMiddle();
            mOffset = 0;
            invalidate();
            if (mListener != null) {
                mListener.endSelect(mSelected, mData.get(mSelected));
            }
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mUnitHeight * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float x = getWidth() / 2f;
        int middleRow = rowAtMiddle();
        for (int i = 0; i < mData.size(); i++) {
            float y = middle + (i - mSelected) * mUnitHeight + mOffset;
            if (y < -mUnitHeight || y > getHeight() + mUnitHeight) {
                continue;
            }
            mPaint.setColor(i == middleRow ? SELECTED_COLOR : NORMAL_COLOR);
            mPaint.setTextSize(i == middleRow ? mSelectedSize : mNormalSize);
            canvas.drawText(mData.get(i), x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
        mPaint.setColor(LINE_COLOR);
        canvas.drawLine(0, middle - mUnitHeight / 2, getWidth(), middle - mUnitHeight / 2, mPaint);
        canvas.drawLine(0, middle + mUnitHeight / 2, getWidth(), middle + mUnitHeight / 2, mPaint);
    }

    public interface OnSelectListener {
        void endSelect(int index, String text);

        void selecting(int index, String text);
    }
}
