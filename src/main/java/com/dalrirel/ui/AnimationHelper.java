/*
 * Gives a ViewGroup a fade-in layout animation that reveals its children one after another.
 */
package com.dalrirel.ui;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

public class AnimationHelper {

	public static void setLayoutAnimation(ViewGroup viewgroup) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);

		// A delay of 0.2 means each child starts 0.2 × 300 = 60 ms after the previous one, in
		// child order.
		LayoutAnimationController controller = new LayoutAnimationController(animation,
				0.2f);

		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		viewgroup.setLayoutAnimation(controller);
	}
}
