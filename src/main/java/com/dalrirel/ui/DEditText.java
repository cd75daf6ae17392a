/*
 * An EditText with a clear button and an optional phone-number mode. While the field is focused
 * and non-empty, the clear button sits in the right compound-drawable slot, and tapping that area
 * empties the field. The type attribute picks the mode: 0 sets up the clear button, background and
 * font, and 1 does the same plus phone-number input. In phone mode onTextChanged inserts a space
 * after the third and eighth characters, and onKey deletes that space together with the digit
 * before it. The view is its own focus, text and key listener. Type values other than 0 and 1 skip
 * init, so no listener is registered.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dalrirel.dalrirel_util_library.R;
import com.dalrirel.utils.FontHelper;

public class DEditText extends EditText implements View.OnFocusChangeListener, TextWatcher, View.OnKeyListener {
	/**
	 * The right drawable found at init, or the attribute's clear button; setClearIconVisible puts
	 * it into or takes it out of the right slot.
	 */
	private Drawable mClearDrawable;
	/**
	 * Last focus state from onFocusChange; onTextChanged toggles the clear icon only while this is
	 * true.
	 */
	private boolean hasFoucs;
	/**
	 * Mode from the type attribute, compared against TYPR_NONE and TYPE_PHONE.
	 */
	private int type;

	/**
	 * Background and clear-button drawables from attributes, defaulting to the library's line
	 * background and clear button.
	 */
	private int resouresBackgroundId;
	private int resouresBtnId;

	private final int TYPR_NONE = 0;
	private final int TYPE_PHONE = 1;

	/**
	 * Delegates with the platform editTextStyle so the usual EditText styling still applies.
	 */
	public DEditText(Context context) {
		this(context, null);
	}

	public DEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UappEditText);
		type = a.getInt(R.styleable.UappEditText_UappEditTextType, TYPR_NONE);
		resouresBackgroundId = a.getResourceId(R.styleable.UappEditText_UappEditTextBackground, R.drawable.edittext_line_bg);
		resouresBtnId = a.getResourceId(R.styleable.UappEditText_UappEditTextButton, R.drawable.clear_btn);
		// init needs both resource ids, so it runs only after they are read.
		switch (type) {
		case TYPR_NONE:
			init(context);
			break;

		case TYPE_PHONE:
			init(context);
			setEditTextExtra();
			break;

		default:
			break;
		}
		a.recycle();

	}

	private void init(Context context) {
		// 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,若有就使用自定义的图片
		mClearDrawable = getCompoundDrawables()[2];

		if (mClearDrawable == null) {

			mClearDrawable = getResources().getDrawable(resouresBtnId);
		}

		setBackgroundResource(resouresBackgroundId);

		// setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
		// its intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// 默认设置隐藏图标
		setClearIconVisible(false);
		// 设置焦点改变的监听
		setOnFocusChangeListener(this);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);

		// Always applies MSJH here; no font attribute is read for this view.
		setTypeface(context, "MSJH");

		setOnKeyListener(this);
	}

	/**
	 * Maps a font name to a FontHelper font: null gives MSJH, an unknown name changes nothing, and
	 * matching is case-sensitive.
	 */
	public void setTypeface(Context context, String customFont) {

		if (customFont == null) {
			FontHelper.getInstance(context).applyFont(this, FontHelper.MSJH);
		} else {
			if (customFont.equals("MSJH")) {
				FontHelper.getInstance(context).applyFont(this, FontHelper.MSJH);
			} else if (customFont.equals("ARICA")) {
				FontHelper.getInstance(context).applyFont(this, FontHelper.ARICA);
			} else if (customFont.equals("HELVETICA")) {
				FontHelper.getInstance(context).applyFont(this, FontHelper.HELVETICA);
			}
		}
	}

	/**
	 * The clear area is the band between the start of the total right padding and the plain right
	 * padding, which is the drawable's width: with width 300, total right padding 50 and padding
	 * 10, an up event at x between 250 and 290 clears the text.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only while the icon is showing; a tap there with the icon hidden falls through to
			// normal handling.
			if (getCompoundDrawables()[2] != null) {

				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));

				if (touchable) {
					this.setText("");
				}

			}
			break;
		}
		// The event still goes to super, so focus and cursor placement behave as usual after a
		// clear.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0 ? true : false);

		} else {
			setClearIconVisible(false);
		}
	}

	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;

		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * Phone example: finishing "138" gives "138 ", and reaching "138 1234" gives "138 1234 ". The
	 * setText calls re-enter here with lengths 4 and 9, which match neither rule, so it does not
	 * loop. setSelectionInLast moves the cursor back to the end after each insert.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);

		}

		switch (type) {
		case TYPE_PHONE:
			if (s.length() == 3) {
				setText(s + " ");
				setSelectionInLast();
			}
			if (s.length() == 8) {
				setText(s + " ");
				setSelectionInLast();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// 设置晃动动画
	public void setShakeAnimation() {

		// Five cycles of the shake below.
		this.setAnimation(shakeAnimation(5));
	}

	// counts动画重复的次数
	public static Animation shakeAnimation(int counts) {
		// The CycleInterpolator turns the 0–10 px move into a sine swing of up to 10 px either
		// side, repeated counts times in 1000 ms; counts 5 gives five swings of 200 ms each.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	/**
	 * In phone mode, deleting with length 9 or 4 removes two chars, the space itself and the digit
	 * before it, e.g. "138 " becomes "13"; any other delete is the normal one.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (type) {
		case TYPE_PHONE:

			// On key down, before the normal delete, which the two-char delete replaces.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (getText().length() == 9) {
					deleteLastTwoWords();
					return true;
				}

				if (getText().length() == 4) {
					deleteLastTwoWords();
					return true;
				}
			}
			break;

		default:
			break;
		}

		// Returning false lets the normal delete handling run.
		return false;
	}

	/**
	 * Acts only when the text is Spannable, which an EditText's Editable is.
	 */
	private void setSelectionInLast() {
		CharSequence text = getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * Always drops the last two characters, wherever the cursor is. Its only callers reach it at
	 * lengths 4 and 9, so the substring never goes negative.
	 */
	private void deleteLastTwoWords() {
		String newText = getText().toString();

		newText = newText.substring(0, newText.length() - 2);
		setText(newText);
		setSelectionInLast();
	}

	private void setEditTextExtra() {
		switch (type) {
		case TYPE_PHONE:
			setHint("请输入手机号");
			setSingleLine(true);
			// 13 fits 11 digits plus the two inserted spaces.
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
			setInputType(InputType.TYPE_CLASS_PHONE);
			break;

		default:
			break;
		}
	}
}
