/*
 * Lists the scheduled fake-call users stored in the database. Tapping one returns its name, phone
 * and image path to the caller. A long press deletes that user, and the menu's delete item removes
 * every user. Deleting cancels the alarms saved for the user's notify ids, deletes the stored
 * image files, and removes the database rows. The options menu is kept in a field so the delete
 * item can be hidden once the list is empty.
 */
package com.obnerix.virtualgirlfriendprank;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ais.application.AdApplication;
import com.ais.constants.Constants;
import com.arthisoftlib.ArthisoftActivity;
import com.obnerix.adapter.ScheduleAdapter;
import com.obnerix.backend.DBHelper;
import com.obnerix.backend.NotifyList;
import com.obnerix.backend.User;
import com.obnerix.broadcastreceiver.CallReceiver;
import com.obnerix.broadcastreceiver.NotifyReceiver;

import java.io.File;
import java.util.ArrayList;

public class SheduleActivity extends ArthisoftActivity
{
	ListView listshedule;
	Context context;
	ScheduleAdapter adapter;
	DBHelper database;
	/**
	 * Loaded once in onCreate; list positions index into it, so removals must happen here as well
	 * as in the database.
	 */
	ArrayList<User> callList;
	/**
	 * Null until onCreateOptionsMenu runs, which is why the long-press path checks it before
	 * hiding the item.
	 */
	private Menu mOptionsMenu;
	AdApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		context=this;
		app = (AdApplication) getApplication();
		if (!app.isAisPromotionLoaded)
		{
			app.loadAisPromotion(this);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listshedule=(ListView)findViewById(R.id.listviewshedule);

		database=new DBHelper(this);
		callList=database.getContactDetails();
		adapter = new ScheduleAdapter(context,callList);
		listshedule.setAdapter(adapter);
		listshedule.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id)
			{
				Intent i=new Intent();
				i.putExtra(Constants.CONTACTNAME, callList.get(position).getname());
				i.putExtra(Constants.CONTACTPHONE, callList.get(position).getcontact());
				i.putExtra(Constants.CONTACTIMAGE, callList.get(position).getimgpath());
				setResult(RESULT_OK,i);
				finish();

			}
		});
		listshedule.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SheduleActivity.this);
				builder.setMessage(R.string.wanttodelete)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						ArrayList<NotifyList> list=database.getnotifyidofUser((int)callList.get(position).getuserId());
						Log.e("ListSize","SIZE"+list.size());
						for(int i=0;i<list.size();i++)
						{
							Intent notificationIntent = new Intent(SheduleActivity.this,CallReceiver.class);
							// Alarms are matched by component and request code, and intent extras
							// are not compared. So a bare intent to CallReceiver with the stored
							// notify id cancels the scheduled one.
							PendingIntent pendingIntent=PendingIntent.getBroadcast(SheduleActivity.this,list.get(i).getNofiyId(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
							alarmManager.cancel(pendingIntent);
							
							// A NotifyReceiver alarm exists only for records flagged 1, and it
							// shares the same notify id as its request code.
							if(list.get(i).getIsmessagenotified()==1)
							{
							Intent notifyIntent = new Intent(SheduleActivity.this,NotifyReceiver.class);
							PendingIntent pIntent=PendingIntent.getBroadcast(SheduleActivity.this,list.get(i).getNofiyId(),notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
							alarmManager.cancel(pIntent);
							}
						}
						File file = new File(callList.get(position).getimgpath());
						
						if( file.exists() ) 
						{
						   file.delete();
						   Log.e("delete","IMAGE DELETED");
						}
						// The database rows go after the alarms and image are gone. Then the
						// in-memory list and adapter are updated so the row disappears without
						// reloading.
						database.deleteUserDetail((int)callList.get(position).getuserId());
						database.deleteNotifyId((int)callList.get(position).getuserId());
						callList.remove(position);
						adapter.notifyDataSetChanged();
						// Item 0 is the delete-all entry; it is hidden when the last user is
						// removed.
						if(callList.isEmpty()&&mOptionsMenu!=null)
						 {
							 mOptionsMenu.getItem(0).setVisible(false);
						 }
					}
					
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// do nothing
					}
				});
				builder.create();
				builder.show();
				return true;
			}
		});
		app.loadInterstitial(this);
	}

	/**
	 * Same cancellation as the long-press path, applied to every notify id. It then deletes each
	 * user's image and clears both tables. It does not touch callList or the adapter; the caller
	 * detaches the adapter first.
	 */
	public void deleteIntent(ArrayList<NotifyList> list,ArrayList<User> userlist)
	{
		for(int i=0;i<list.size();i++)
		{
			Intent notificationIntent = new Intent(SheduleActivity.this,CallReceiver.class);
			PendingIntent pendingIntent=PendingIntent.getBroadcast(SheduleActivity.this,list.get(i).getNofiyId(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			if(list.get(i).getIsmessagenotified()==1)
			{
			Intent notifyIntent = new Intent(SheduleActivity.this,NotifyReceiver.class);
			PendingIntent pIntent=PendingIntent.getBroadcast(SheduleActivity.this,list.get(i).getNofiyId(),notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);
			}
		}
		for(int i=0;i<userlist.size();i++)
		{
			File file = new File(userlist.get(i).getimgpath());
			if( file.exists() ) 
			{
			   file.delete();
			   Log.e("delete","IMAGE DELETED");
			}
		}
		database.deletetabledata("UserDetail");
		database.deletetabledata("Notification");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu,menu);
		mOptionsMenu=menu;
		// With no users, the delete-all item starts hidden.
		if(callList.isEmpty())
		{
			menu.getItem(0).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
		{
			// RESULT_CANCELED tells the caller no user was picked.
			setResult(RESULT_CANCELED);
			finish();
		}
		break;
		case R.id.deletedata:
		{
			if(callList.size()>0)
			{
				int display;
				// The dialog asks the singular question for one user and the delete-all question
				// otherwise.
				if(callList.size()==1)
				{
					display=R.string.wanttodelete;
				}
				else
				{
					display=R.string.wanttodeleteall;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(display)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// The adapter is removed before deleting, so the list goes blank while
						// callList still holds the old entries.
						listshedule.setAdapter(null);
						deleteIntent(database.getnotifyId(),callList);
						item.setVisible(false);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// do nothing
					}
				});
				builder.create();
				builder.show();
			}

		}
		break;
		default:
		{
			Log.e("DELETEDATA","WRONG ID");
		}
		}
		// Returns true for every item, including unknown ids, which are only logged.
		return true;
	}


	void loadAd()
	{
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
		app.setAdToLayout(adLayout, context);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadAd();
	}
}
