/*
 * A Robolectric test lays a ViewFlow out at 300 × 100 with three adapter pages and records, in
 * order, every call that reaches its flow indicator and its switch listener. After
 * setSelection(2), the list must show the indicator attached, then the scroll, then the switch
 * sent to the indicator and the listener, and the third page on screen.
 */
package com.dalrirel.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

	@Test
	public void theIndicatorIsAttachedAndASelectionReachesItAndTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewFlow flow = new ViewFlow(activity);
		flow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		// Measure and layout give the flow and its pages their sizes, which the scroll offset is
		// based on.
		flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		flow.layout(0, 0, 300, 100);
		final List<Object> seen = new ArrayList<Object>();
		// The indicator and the listener write into one list, so the order of their calls is
		// checked as well.
		flow.setFlowIndicator(new FlowIndicator() {
			@Override
			public void setViewFlow(ViewFlow view) {
				seen.add(view);
			}

			@Override
			public void onScrolled(int h, int v, int oldh, int oldv) {
				seen.add("scrolled " + h);
			}

			@Override
			public void onSwitched(View view, int position) {
				seen.add(position);
				seen.add(view);
			}
		});
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				seen.add(position);
				seen.add(view);
			}
		});

		flow.setSelection(2);

		View third = flow.getChildAt(2);
		// setViewFlow gets the flow when the indicator is set. Selecting page 2 scrolls by 2 × 300
		// = 600, and then both the indicator and the listener get position 2 with the third child.
		assertEquals(Arrays.asList(flow, "scrolled 600", 2, third, 2, third), seen);
		assertEquals(third.getLeft(), flow.getScrollX()); // the third page is on screen
	}
}
