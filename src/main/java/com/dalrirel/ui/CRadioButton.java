/*
 * A radio-style row built from a layout holding an icon and a label. setCheck stores the state,
 * swaps the icon between the checked and unchecked images and recolours the label, then notifies
 * the listener. The images come from XML attributes or setStatusImageId; the label text and its
 * starting colour come from attributes or setText.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.dalrirel_util_library.R;

public class CRadioButton extends LinearLayout implements View.OnClickListener {

	private TextView mTextView;
	private ImageView mLeftIcon;

	/**
	 * Both images default to the same drawable, so a view built in code looks identical checked or
	 * unchecked until setStatusImageId is called.
	 */
	private int mCheckedImg = R.drawable.edittext_to_null;
	private int mUnCheckedImg = R.drawable.edittext_to_null;

	private boolean mIsChecked;
	private onCheckChange mOnCheckChangeHandler;

	/**
	 * The code-only constructor reads no attributes and sets no click listener or starting icon.
	 */
	public CRadioButton(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.c_radiobutton, this);
		mLeftIcon = (ImageView) findViewById(R.id.radio_left_icon);
		mTextView = (TextView) findViewById(R.id.radio_text);
	}

	public CRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.c_radiobutton, this);
		mLeftIcon = (ImageView) findViewById(R.id.radio_left_icon);
		mTextView = (TextView) findViewById(R.id.radio_text);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CRadioButton);

		try {
			// An attribute that is missing yields resource id 0, which replaces the defaults
			// above.
			mCheckedImg = ta.getResourceId(R.styleable.CRadioButton_checked_img, 0);
			mUnCheckedImg = ta.getResourceId(R.styleable.CRadioButton_unchecked_img, 0);
			mLeftIcon.setImageResource(mUnCheckedImg);
			mTextView.setText(ta.getResourceId(R.styleable.CRadioButton_radio_text, R.string.empty));
			// This colour only lasts until the first setCheck, which always replaces it with
			// purple or dark gray.
			mTextView
					.setTextColor(ta.getColor(R.styleable.CRadioButton_textColor, Color.BLACK));
			setOnClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * Notifies the listener on every call, even when the state does not change.
	 */
	public void setCheck(boolean check) {
		mIsChecked = check;
		if (check) {
			mLeftIcon.setImageResource(mCheckedImg);
			mTextView.setTextColor(getResources().getColor(R.color.purple));
		} else {
			mTextView.setTextColor(getResources().getColor(R.color.dark_gray));
			mLeftIcon.setImageResource(mUnCheckedImg);
		}
		if (mOnCheckChangeHandler != null) {
			mOnCheckChangeHandler.onCheckChange(this, check);
		}

	}

	/**
	 * The icon shown is not refreshed here; the new images appear on the next setCheck.
	 */
	public void setStatusImageId(int checkedImage, int unCheckedImage) {
		mCheckedImg = checkedImage;
		mUnCheckedImg = unCheckedImage;

	}

	/**
	 * Null-checked, though both constructors inflate the label before any caller can reach this.
	 */
	public void setText(String text) {
		if (mTextView != null) {
			mTextView.setText(text);
		}
	}

	public void setOnCheckChangeListener(onCheckChange handler) {
		mOnCheckChangeHandler = handler;
	}

	public interface onCheckChange {
		public void onCheckChange(CRadioButton radioButton, boolean isCheck);
	}
}
