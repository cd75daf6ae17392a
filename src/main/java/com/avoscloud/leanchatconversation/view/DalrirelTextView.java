/*
 * A TextView that applies its font through MeasureTextUtil.setFont, with the font type read from
 * the DalrirelTextView_font XML attribute in the two attribute constructors. It can also regroup
 * its current text into space-separated blocks, as on a card number.
 */
package com.avoscloud.leanchatconversation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.avoscloud.leanchatlib.R;

/**
 * TextView whose font is chosen by an integer type, read from the DalrirelTextView_font attribute
 * when inflated from XML.
 */
public class DalrirelTextView  extends TextView {
    /**
     * Built from code only: no attribute is read and no font is set here.
     */
    public DalrirelTextView(Context context) {
        super(context);
    }

    public DalrirelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DalrirelTextView);
        // When the attribute is absent, MeasureTextUtil.TYPE_FONT_CHINESE is used.
        int type = typedArray.getInt(R.styleable.DalrirelTextView_DalrirelTextView_font, MeasureTextUtil.TYPE_FONT_CHINESE);
        setTypeface(type);
        // Recycled only after the value has been read, since a recycled TypedArray must not be
        // used again.
        typedArray.recycle();
    }

    public DalrirelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DalrirelTextView, defStyle, 0);
        setTypeface(typedArray.getInt(R.styleable.DalrirelTextView_DalrirelTextView_font, MeasureTextUtil.TYPE_FONT_CHINESE));
        typedArray.recycle();
    }



    public void setTypeface(int type){
        MeasureTextUtil.setFont(this,type);
    }

    public void setBankCardStyle(){
        StringBuffer sb=new StringBuffer(getText());
        if(sb.length()> 12){
            // Each insert index counts the spaces already added. Example: 16 digits become 1234
            // 5678 1234 5678, which has length 19. Text of 12 characters or fewer is left as it
            // is.
            sb=sb.insert(4, " ").insert(9," ").insert(14, " ");
            if(sb.length()> 19){
                // Only text that was longer than 16 characters gets a fifth group here; 19 digits
                // end as 4-4-4-4-3.
                sb=sb.insert(19, " ");
            }
        }
        setText(sb);
    }
}
