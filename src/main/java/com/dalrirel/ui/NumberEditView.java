/*
 * Text box with a live counter of how many characters remain. After every edit the counter shows
 * the limit minus the current length, and it turns red once the text runs past the limit. The
 * limit and the box height come from XML attributes.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.dalrirel.dalrirel_util_library.R;

public class NumberEditView extends RelativeLayout {
	/**
	 * Character limit, taken from the maxSize attribute (default 100) or from setMax.
	 */
	private int MAXWORDS;

	private EditText mEditText;
	private DalrirelTextView numberText;

	/**
	 * Only the attribute constructor inflates the layout; with this one mEditText and numberText
	 * stay unset.
	 */
	public NumberEditView(Context context) {
		super(context);
	}

	public NumberEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NumberEditView);
		MAXWORDS = typedArray.getInt(R.styleable.NumberEditView_maxSize, 100);
		// getDimension yields pixels, so the 190f default is also used as pixels, and the cast
		// drops any fraction.
		int minHeieht = (int) typedArray.getDimension(
				R.styleable.NumberEditView_minHeight, 190f);
		LayoutInflater.from(context).inflate(R.layout.show_number_edit, this);

		numberText = (DalrirelTextView) findViewById(R.id.show_number_num);

		mEditText = (EditText) findViewById(R.id.show_number_edit);
		MeasureTextUtil.setFont(mEditText, MeasureTextUtil.TYPE_FONT_CHINESE);
		numberText.setText(MAXWORDS + "");
		mEditText.setHeight(minHeieht);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: a limit of 100 with 103 characters gives -3, shown in opaque red; 95
				// characters gives 5, shown in gray_828585.
				int number = MAXWORDS - s.length();
				numberText.setText(number + "");
				if (number < 0) {
					numberText.setTextColor(0xFFFF0000);
				} else {
					numberText.setTextColor(getResources().getColor(
							R.color.gray_828585));
				}
			}
		});

	}

	/**
	 * 设置最大字数
	 * 
	 * @param maxWords
	 */
	public void setMax(int maxWords) {
		// Only the field changes here; the counter label follows the new limit at the next text
		// change.
		MAXWORDS = maxWords;
	}

	/**
	 * 获取内容
	 * 
	 * @return
	 */
	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
		// text must be non-null, because its length is used to put the cursor at the end.
		mEditText.setSelection(text.length());
	}

	/**
	 * 获取EditText
	 * 
	 * @return
	 */
	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * 获取字数还能输入多少
	 * 
	 * @return
	 */
	public int getRemnant() {
		// Goes negative once the text is over the limit, for example -3 for 103 characters against
		// 100.
		return MAXWORDS - mEditText.getText().length();
	}

	/**
	 * 移动光标到最后一位
	 * 
	 */
	public void setSelection() {
		mEditText.setSelection(mEditText.getText().length());
	}
}
