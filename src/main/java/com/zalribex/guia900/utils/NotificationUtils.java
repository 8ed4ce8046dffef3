/*
 * Builds a notification and posts it to the system; tapping it brings the given activity to the
 * front. Callers share a single instance that getInstance creates on first use. The caller's id
 * serves both as the notification id and as the PendingIntent request code.
 */
package com.zalribex.guia900.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

/**
 * Notificaciones de la app: al pulsarlas abren la activity indicada.
 */
public class NotificationUtils {

	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static NotificationUtils singleton;

	public static NotificationUtils getInstance() {
		if (singleton == null) singleton = new NotificationUtils();
		return singleton;
	}

	private NotificationUtils() {}

	public void showNotification(Context context, int id, String title, String text, int icon, Class<?> activity, List<NotificationCompat.Action> actions) {
		Intent notificationIntent = new Intent(context, activity);
		// With CLEAR_TOP and SINGLE_TOP, if the activity is already in the task, the activities
		// above it are finished and the existing instance receives the intent instead of a new one
		// being created.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code is the notification id, so notifications with different ids keep
		// separate pending intents. FLAG_UPDATE_CURRENT replaces the extras of an existing one
		// with the same id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(contentIntent)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true);
		// actions must not be null; pass an empty list when there are no buttons.
		for (NotificationCompat.Action action : actions) {
			builder.addAction(action);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification instead of adding
		// another.
		notificationManager.notify(id, builder.build());
	}
}
