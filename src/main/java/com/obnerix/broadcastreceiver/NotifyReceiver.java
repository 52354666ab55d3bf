/*
 * Receives a broadcast carrying a ready-built Notification and its id, and posts it through
 * NotificationManager.
 */
package com.obnerix.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the missed-call notification that the form prepared, under the id that came with it.
 */
public class NotifyReceiver extends BroadcastReceiver
{
	public static final String NOTIFICATION_ID = "notification-id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// A missing id defaults to 0; posting again with an id already shown replaces that
		// notification instead of adding another.
		notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
	}
}
