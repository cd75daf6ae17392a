/*
 * Shows short toasts in the centre of the screen using the application context, so callers need no
 * Context of their own.
 */
package com.dalrirel.android.overseasshopping.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dalrirel.android.overseasshopping.BaseApplication;

public class MeasureToast {
    public static void showToast(String hintmsg,View layout){
    	
    }
	public static void showToast(String hintmsg) {
		Context context = BaseApplication.getContext();
		Toast toast = Toast.makeText(context, hintmsg, Toast.LENGTH_SHORT);
		// Gravity CENTER with zero offsets replaces the default position near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}	
}
