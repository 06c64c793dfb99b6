package de.fenrovex.mediapp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import de.fenrovex.mediapp.R;

/**
 * Receives the reminder alarms (drug taking times and precaution dates) and posts the reminder
 * notification. Its text is the NOTIFICATION_TEXT_KEY extra; a tap opens the activity named in
 * NOTIFICATION_SOURCE_KEY with all extras of the alarm. Every reminder uses the notification id
 * R.string.FENROVEX_NOTIFICATION_ID, which the opened screens cancel.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "fenrovex_reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// an intent without extras only serves to cancel an alarm
		if (extras == null) {
			return;
		}
		String text = extras.getString(context.getString(R.string.NOTIFICATION_TEXT_KEY));
		String source = extras.getString(context.getString(R.string.NOTIFICATION_SOURCE_KEY));

		Intent sourceIntent = new Intent();
		sourceIntent.setClassName(context, source);
		sourceIntent.putExtras(extras);
		sourceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, sourceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true);
		notificationManager.notify(R.string.FENROVEX_NOTIFICATION_ID, builder.build());
	}
}
