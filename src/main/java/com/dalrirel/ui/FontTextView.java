/*
 * A TextView that applies a FontHelper font. Each constructor ends by setting a typeface: the
 * attribute constructors pass the custom_font name to setTypeface, which maps it to one of three
 * fonts.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrirel.dalrirel_util_library.R;
import com.dalrirel.utils.FontHelper;
import com.dalrirel.utils.Log;

public class FontTextView extends TextView {

    private final String TAG = "FontTextView";

    public FontTextView(Context context) {
        super(context);
        // With no attributes the default font MSJH is used.
        FontHelper.getInstance(context).applyFont(this, FontHelper.MSJH);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // getString gives null when custom_font is absent, and setTypeface turns null into MSJH.
        String customFont = a.getString(R.styleable.FontTextView_custom_font);
        a.recycle();
        setTypeface(context, customFont);
    }

    /**
     * Reads the same attribute as the two-argument constructor, so the style argument does not
     * change font choice.
     */
    public FontTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        String customFont = a.getString(R.styleable.FontTextView_custom_font);
        a.recycle();
        setTypeface(context, customFont);
    }

    /**
     * Names are matched case-sensitively. An unknown name is only logged, so the view keeps the
     * typeface it already had rather than falling back to MSJH.
     */
    public void setTypeface(Context context, String customFont) {
        
        if (customFont == null)
        {
            FontHelper.getInstance(context).applyFont(this, FontHelper.MSJH);
        } else {
            if(customFont.equals("MSJH"))
            {
                FontHelper.getInstance(context).applyFont(this, FontHelper.MSJH);
            }
            else if (customFont.equals("ARICA"))
            {
                FontHelper.getInstance(context).applyFont(this, FontHelper.ARICA);
            }
            else if (customFont.equals("HELVETICA"))
            {
                FontHelper.getInstance(context).applyFont(this, FontHelper.HELVETICA);
            }
            else
            {
                Log.d(TAG, " Font Name not found : "+customFont);
            }
        }
    }

}
