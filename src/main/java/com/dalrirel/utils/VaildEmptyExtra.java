/*
 * Enables a target view only while every EditText in a list holds text. One shared TextWatcher
 * checks all the fields after each edit and switches the target between a disabled and an enabled
 * background.
 */
package com.dalrirel.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalrirel.dalrirel_util_library.R;

import java.util.ArrayList;

public class VaildEmptyExtra {

	public static void setEmptyWatcher(final ArrayList<EditText> views, final View targetView) {
		// The target starts disabled, so fields that are already filled leave it disabled until
		// one of them is edited.
		targetView.setEnabled(false);
		targetView.setBackgroundResource(R.drawable.button_bk_extra);

		TextWatcher watch = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (hasEmpty(views)) {
					targetView.setEnabled(false);
					targetView.setBackgroundResource(R.drawable.button_bk_extra);
				} else {
					targetView.setEnabled(true);
					targetView.setBackgroundResource(R.drawable.button_bk_extra_isenable);
				}
			}
		};
		// An empty list attaches no watcher, so the target stays disabled for good.
		for (EditText v : views) {
			v.addTextChangedListener(watch);
		}

	}

	private static boolean hasEmpty(ArrayList<EditText> views) {

		for (EditText v : views) {
			// A field counts as empty only when it has no characters; a field holding just spaces
			// counts as filled.
			if (v.getText().toString().equals("")) return true;
		}
		return false;
	}
}
