/*
 * Posts a status-bar notification with sound, vibration and lights that opens the given activity
 * when tapped and then clears itself.
 */
package com.zalribex.zs.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ZSNotificationUtils {

	private static ZSNotificationUtils singleton;
		        
	public static ZSNotificationUtils getInstance() {
		if (singleton == null) singleton = new ZSNotificationUtils();
		return singleton;
	}

	private ZSNotificationUtils() {}
	
	public void showNotification(Context context, int id, int icon, String title, String text, int number, Class<?> activity) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context, activity);
		// An existing instance of the activity is brought to the front and receives the intent
		// instead of a new copy being stacked.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(text).setWhen(when)
				.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
		// Count shown with the notification, such as the number of new items.
		notification.number = number;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting again with the same id replaces the earlier notification.
		notificationManager.notify(id, notification);
	}
}
