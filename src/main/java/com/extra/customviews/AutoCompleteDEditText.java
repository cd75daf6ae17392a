package com.extra.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dalrirel.android.overseasshopping.R;

/**
 * DEditText whose inner box is an AutoCompleteTextView (layout auto_complete_item), so that
 * suggestions can be given through its adapter.
 */
public class AutoCompleteDEditText extends DEditText {

    public AutoCompleteDEditText(Context context, AttributeSet attrs) {
        // The view with id auto_complete_item_text must be an AutoCompleteTextView, or
        // getAutoCompleteEditText throws ClassCastException.
        super(context, attrs, R.layout.auto_complete_item, R.id.auto_complete_item_text);
    }

    public AutoCompleteTextView getAutoCompleteEditText() {
        return (AutoCompleteTextView) getEditText();
    }
}
