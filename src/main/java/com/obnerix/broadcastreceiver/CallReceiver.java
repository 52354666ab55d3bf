/*
 * Handles a scheduled prank-call broadcast. It reads the user id, screen style and call type from
 * the intent extras, then either opens the fake incoming-call screen or writes a call-log entry.
 * If a call of type 1 arrives while the call screen is already marked running, it becomes a
 * missed-call notification plus a missed call-log entry. onReceive stores the context, database
 * and extras in fields, so addCallLog, notify and getNotification work only after it has run.
 */
package com.obnerix.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;

import com.ais.constants.Constants;
import com.aispermission.PermissionUtils;
import com.asipreference.AISPreference;
import com.obnerix.backend.DBHelper;
import com.obnerix.virtualgirlfriendprank.CallScreenActivity;
import com.obnerix.virtualgirlfriendprank.R;

public class CallReceiver extends BroadcastReceiver
{
	DBHelper database;
	Context context;
	/**
	 * Extras from the latest broadcast; addCallLog and the notification text use id to look up the
	 * contact's number and name.
	 */
	int id;
	int screen;
	int calltype;
	Intent callScreenIntent;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context=context;
		database=new DBHelper(context);
		Bundle extra=intent.getExtras();
		id=extra.getInt(Constants.USER_ID);
		screen=extra.getInt(Constants.SCREEN);
		calltype=extra.getInt(Constants.CALLTYPE);
		// Type 1 is an incoming fake call. Any other value is passed unchanged to addCallLog as
		// the call-log TYPE column.
		if(calltype==1)
		{
			// The running flag is set before the activity starts, so a broadcast that arrives
			// while the screen is up takes the missed-call branch instead of opening a second
			// screen.
			if(!(Boolean)AISPreference.getInstance(context).get(Constants.ACTIVITYRUNNING,Boolean.class))
			{
				AISPreference.getInstance(context).put(Constants.ACTIVITYRUNNING, true);
				callScreenIntent=new Intent(context,CallScreenActivity.class);
				// A receiver has no task of its own, so the activity has to be started in a new
				// task.
				callScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callScreenIntent.putExtra(Constants.USER_ID,id);
				callScreenIntent.putExtra(Constants.SCREEN, screen);
				context.startActivity(callScreenIntent);
			}
			else
			{
				if((Boolean)AISPreference.getInstance(context).get(Constants.PRIVATE,Boolean.class))
				{
					notify(getNotification(context.getString(R.string.privatenumber),id),id);
				}
				else
				{
						notify(getNotification(database.getContactDetails(id).getname()+" "+database.getContactDetails(id).getcontact(),id),id);
				}
				addCallLog(CallLog.Calls.MISSED_TYPE);
			}
		}
		else
		{
			addCallLog(calltype);
		}
	}
	@SuppressLint("InlinedApi") public void addCallLog(int type)
	{	
		// Nothing is inserted and nothing vibrates unless permission check 12 passes.
		if(PermissionUtils.checkPermission(12, context))
		{		
		 ContentValues values = new ContentValues();
		 values.put(CallLog.Calls.NUMBER, database.getContactDetails(id).getcontact());
		 values.put(CallLog.Calls.DATE,System.currentTimeMillis());
		 values.put(CallLog.Calls.DURATION, 0);
		 values.put(CallLog.Calls.TYPE, type);
		 // The entry is logged with zero duration and marked new, so it shows as an unseen call.
		 values.put(CallLog.Calls.NEW, 1);
		 values.put(CallLog.Calls.CACHED_NAME, database.getContactDetails(id).getname());
		 if((Boolean)AISPreference.getInstance(context).get(Constants.PRIVATE,Boolean.class))
		 {
			 if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
			 {
				 // The entry shows as a private number. The column exists only from KitKat on.
				 values.put(CallLog.Calls.NUMBER_PRESENTATION, CallLog.Calls.PRESENTATION_RESTRICTED);
			 }
		 }
		 context.getContentResolver().insert(CallLog.Calls.CONTENT_URI,values);
		 if((Boolean)AISPreference.getInstance(context).get(Constants.VIBRATE,Boolean.class))
		 {
			 Vibrator vibrate=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			 vibrate.vibrate(500);
		 }	
		}
	}
	public void notify(Notification notification,int id)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The user id doubles as the notification id, so another missed call from the same user
		// replaces the earlier notification.
		notificationManager.notify(id,notification);
	}
	@SuppressLint("NewApi") private Notification getNotification(String content,int id)
	{

		Intent showCallLog = new Intent();
		showCallLog.setAction(Intent.ACTION_VIEW);
		showCallLog.setType(CallLog.Calls.CONTENT_TYPE);

		 
		// The request code is the user id, and FLAG_UPDATE_CURRENT reuses any existing intent for
		// that id; tapping the notification opens the call log.
		PendingIntent pIntent = PendingIntent.getActivity(context, id, showCallLog, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(context.getString(R.string.misscall));
		builder.setContentText(content);
		builder.setContentIntent(pIntent);
		builder.setAutoCancel(true);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			builder.setSmallIcon(R.drawable.bt_0);
		}
		else
		{
			builder.setSmallIcon(R.drawable.redcolor);
		}
		return builder.build();
	}

}
