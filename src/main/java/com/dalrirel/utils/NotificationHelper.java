package com.dalrirel.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.dalrirel.dalrirel_util_library.R;

public class NotificationHelper {
	/**
	 * Static counter shared by all instances. Each notification takes the next id, so none
	 * replaces an earlier one.
	 */
	public static int id = 0;

	public void showNotification(Context context, String title, String text) {

		int resicon = R.drawable.ic_launcher;
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), resicon);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(resicon)
				.setContentTitle(title) // set the title of notification
				.setContentText(text); // set the text of notification_inner
		mBuilder.setTicker(text); // set the message which push in the first time
		mBuilder.setLargeIcon(btm); // set the icon which in the notification_inner's
										// right side
		mBuilder.setAutoCancel(true); // set the notification_inner can cancel

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Post-increment: the first notification uses id 0, the next uses 1.
		mNotificationManager.notify(id ++, mBuilder.build());
	}
}
