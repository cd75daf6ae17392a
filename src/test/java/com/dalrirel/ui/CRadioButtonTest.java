/*
 * A Robolectric test builds a CRadioButton from an attribute set holding a checked image, an
 * unchecked image and a text, and checks that setCheck(true) swaps in the checked image and turns
 * the text purple.
 */
package com.dalrirel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.dalrirel_util_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CRadioButtonTest {

	@Test
	public void showsItsTextAndSwitchesToTheCheckedImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The two images differ, so the drawable's resource id shows which state is drawn.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.checked_img, "@drawable/edittext_to_null")
				.addAttribute(R.attr.unchecked_img, "@android:drawable/btn_star")
				.addAttribute(R.attr.radio_text, "@string/app_name")
				.build();
		CRadioButton button = new CRadioButton(activity, attrs);
		TextView text = (TextView) button.findViewById(R.id.radio_text);
		ImageView icon = (ImageView) button.findViewById(R.id.radio_left_icon);
		assertEquals(activity.getString(R.string.app_name), text.getText().toString());
		// Before any check, the unchecked image is shown.
		assertEquals(android.R.drawable.btn_star, shadowOf(icon.getDrawable()).getCreatedFromResId());

		button.setCheck(true);

		assertEquals(R.drawable.edittext_to_null, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Being checked also changes the text color to the purple color resource.
		assertEquals(activity.getResources().getColor(R.color.purple), text.getCurrentTextColor());
	}
}
