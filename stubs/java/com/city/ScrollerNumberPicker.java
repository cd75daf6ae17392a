// Stand-in for the city picker library's ScrollerNumberPicker (no registry serves it): a small
// wheel of texts. Dragging moves the rows; on release it settles on the row nearest the middle and
// tells OnSelectListener.endSelect that row's index and text.
package com.city;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrirel.dalrirel_util_library.R;

import java.util.ArrayList;

public class ScrollerNumberPicker extends View {
    private ArrayList<String> mData = new ArrayList<String>();
    private int mSelected;
    private float mDownY;
    private float mOffset;
    private OnSelectListener mListener;

    private int mNormalColor;
    private float mNormalSize;
    private int mSelectedColor;
    private float mSelectedSize;
    private float mUnitHeight;
    private int mItemNumber;
    private int mLineColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        mNormalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xFF999999);
        mNormalSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * density);
        mSelectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xFF000000);
        mSelectedSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 18 * density);
        mUnitHeight = a.getDimension(R.styleable.NumberPicker_unitHight, 40 * density);
        mItemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
        mLineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xFFCCCCCC);
        a.recycle();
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
                resolveSize((int) (mUnitHeight * mItemNumber), heightMeasureSpec));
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
            mPaint.setColor(i == middleRow ? mSelectedColor : mNormalColor);
            mPaint.setTextSize(i == middleRow ? mSelectedSize : mNormalSize);
            canvas.drawText(mData.get(i), x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
        mPaint.setColor(mLineColor);
        canvas.drawLine(0, middle - mUnitHeight / 2, getWidth(), middle - mUnitHeight / 2, mPaint);
        canvas.drawLine(0, middle + mUnitHeight / 2, getWidth(), middle + mUnitHeight / 2, mPaint);
    }

    public interface OnSelectListener {
        void endSelect(int index, String text);

        void selecting(int index, String text);
    }
}
