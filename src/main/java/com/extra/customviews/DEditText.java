package com.extra.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrirel.android.overseasshopping.R;

/**
 * Input box built around an inner EditText (layout d_edit_text). getText gives the current text
 * as a String, and every change of the text, setText included, is passed to the
 * OnTextChangeListener.
 */
public class DEditText extends LinearLayout {
    /**
     * Values of the d_inputType attribute that the layouts use.
     */
    private static final int INPUT_NUMBER = 1;
    private static final int INPUT_NUMBER_POINT = 2;
    private static final int INPUT_EMAIL = 3;

    private EditText mEditText;
    private OnTextChangeListener mOnTextChangeListener;

    public DEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.d_edit_text, R.id.d_edit_text);
    }

    /**
     * Inflates layoutId into this view; editTextId names the inner EditText in it.
     */
    protected DEditText(Context context, AttributeSet attrs, int layoutId, int editTextId) {
        super(context, attrs);
        // Inflated into this view, so findViewById finds the inner EditText among its children.
        LayoutInflater.from(context).inflate(layoutId, this);
        mEditText = (EditText) findViewById(editTextId);

        // Reads d_hint, d_inputType and d_password; unset ones give null, 0 and false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.d_edittext);
        String hint = a.getString(R.styleable.d_edittext_d_hint);
        if (hint != null) {
            mEditText.setHint(hint);
        }
        // d_password, when true, wins over d_inputType.
        setInputType(a.getInt(R.styleable.d_edittext_d_inputType, 0), a.getBoolean(R.styleable.d_edittext_d_password, false));
        // The TypedArray must not be read after this.
        a.recycle();

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked at each change, so a listener set later gets only later changes.
                if (mOnTextChangeListener != null) {
                    // The whole text, not just the changed part.
                    mOnTextChangeListener.onTextChanged(s.toString());
                }
            }
        });
    }

    private void setInputType(int type, boolean password) {
        if (password) {
            // Replaces the whole input type, so a number or email type from the layout is lost.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return;
        }
        switch (type) {
        case INPUT_NUMBER:
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;
        case INPUT_NUMBER_POINT:
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            break;
        case INPUT_EMAIL:
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            break;
        default:
            // none: the inner EditText keeps the input type of its layout.
            break;
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * The current text, untrimmed.
     */
    public String getText() {
        // An EditText's text is empty, not null, when nothing was typed.
        return mEditText.getText().toString();
    }

    /**
     * Replaces the text; the OnTextChangeListener hears of it like of typing.
     */
    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setOnTextChangeListner(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }
}
