/*
 * Checks what saving the form stores and schedules: contact rows and notify ids in the app's
 * database, CallReceiver alarms per repetition, NotifyReceiver alarms for message calls, the
 * permission request before saving, custom date and time, and the schedule list's open, delete-one
 * and delete-all paths. Alarms are told apart by the component of the intent saved in each alarm's
 * pending intent, and their request codes are matched to the notify ids stored for the user.
 */
package com.obnerix.virtualgirlfriendprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.ais.constants.Constants;
import com.obnerix.backend.User;
import com.obnerix.broadcastreceiver.CallReceiver;
import com.obnerix.broadcastreceiver.NotifyReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest
{
	/**
	 * Shadow of the alarm service, fetched again before each test.
	 */
	ShadowAlarmManager alarms;

	@Before
	public void grantCallLog()
	{
		// Both call log permissions are granted by default; the permission test denies one again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	static AddCallActivity formWith(String name, String number)
	{
		// Opens the form through the home screen as a user would, then fills name and number.
		AddCallActivity form = openForm().get();
		((EditText) form.findViewById(R.id.etname)).setText(name);
		((EditText) form.findViewById(R.id.etnumber)).setText(number);
		return form;
	}

	/**
	 * Returns the scheduled alarms whose pending intent targets the given receiver class, in the
	 * shadow's order.
	 */
	List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver)
	{
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
			{
				found.add(alarm);
			}
		}
		return found;
	}

	@Test
	public void saveStoresTheCallAndSetsOneAlarmPerRepetition()
	{
		// Talk time is in seconds and the repeat gap in minutes: 30 becomes 30 000 ms and 5
		// becomes 300 000 ms, with 2 calls in all.
		pref().put(Constants.TALKINGTIME, 30);
		pref().put(Constants.REPEAT, 5);
		pref().put(Constants.REPEATCOUNT, 2);
		AddCallActivity form = formWith("Mia", "5550107");
		long before = SystemClock.elapsedRealtime();
		save(form, 0);
		// The save time is recovered from the first call alarm, set 10 000 ms after it, and must
		// fall between the clock readings taken around the save.
		long now = alarmsFor(CallReceiver.class).get(0).getTriggerAtMs() - 10000;
		assertTrue(now >= before && now <= SystemClock.elapsedRealtime());

		User user = form.database.getContactDetails().get(0);
		assertEquals("Mia", user.getname());
		assertEquals("5550107", user.getcontact());
		assertEquals(30000, user.getTalktime());
		int id = (int) user.getuserId();
		List<ShadowAlarmManager.ScheduledAlarm> calls = alarmsFor(CallReceiver.class);
		assertEquals(2, calls.size());
		// The second call follows the first by the repeat gap plus the talk time: 10 000 + 300 000
		// + 30 000 = 340 000 ms after the save.
		long[] delays = {10000, 10000 + 300000 + 30000};
		for (int i = 0; i < 2; i++)
		{
			ShadowAlarmManager.ScheduledAlarm alarm = calls.get(i);
			// Each alarm wakes the device on elapsed time, uses its stored notify id as request
			// code, and carries the user id and call type 1, the type used when no type row is
			// tapped.
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			assertEquals(now + delays[i], alarm.getTriggerAtMs());
			assertEquals(form.database.getnotifyidofUser(id).get(i).getNofiyId(), shadowOf(alarm.operation).getRequestCode());
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(id, intent.getIntExtra(Constants.USER_ID, -1));
			assertEquals(1, intent.getIntExtra(Constants.CALLTYPE, -1));
		}
		assertEquals(2, form.database.getnotifyidofUser(id).size());
		// Without the message box checked no notify alarm is set.
		assertTrue(alarmsFor(NotifyReceiver.class).isEmpty());
	}

	/** User id plus delay in seconds is 301 for both calls: each keeps its own alarm all the same. */
	@Test
	public void callsWhoseDelaysMeetKeepTheirOwnAlarms()
	{
		// Mia's call uses set-time entry 3 under the default settings; Zoe's is saved after they
		// change.
		save(formWith("Mia", "5550107"), 3);
		pref().put(Constants.TALKINGTIME, 229);
		pref().put(Constants.REPEAT, 1);
		pref().put(Constants.REPEATCOUNT, 2);
		save(formWith("Zoe", "5550108"), 0);
		// Zoe's second alarm comes 10 + 60 + 229 = 299 s after saving, which with her user id 2
		// gives 301; three alarms in all, with user 1 in exactly one.
		List<Integer> users = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsFor(CallReceiver.class))
		{
			users.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(Constants.USER_ID, -1));
		}
		assertEquals(3, users.size());
		assertEquals(1, Collections.frequency(users, 1));
	}

	@Test
	public void savePermissionIsAskedAndARefusalSavesNothing()
	{
		// With write denied, tapping save requests permissions with code 13 and opens no set-time
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
		AddCallActivity form = formWith("Mia", "");
		tap(form, R.id.llsave);
		ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
		assertEquals(13, request.requestCode);
		assertNull(latestDialog());
		// A result with any entry denied, here the second, leaves the form without a dialog.
		form.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{0, -1});
		assertNull(latestDialog());

		form = formWith("Mia", "");
		tap(form, R.id.llsave);
		// The first request's permission array is reused; an all-granted result opens the set-time
		// list, and the pick saves one contact.
		form.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{0, 0});
		pick(latestDialog(), 0);
		assertEquals(1, form.database.getContactDetails().size());
	}

	@Test
	public void privateMissedCallWithMessageStoresPlaceholdersAndSetsMessageAlarm()
	{
		// A blank name and number with the private toggle on are stored as "Private number" and
		// ten zeros.
		AddCallActivity form = formWith("", "");
		tap(form, R.id.llprivatenumbertoggle);
		tap(form, R.id.llmisscall);
		// Checking the message box adds a NotifyReceiver alarm at the call alarm's time, with the
		// call's notify id as request code, and marks that id as message-notified.
		form.checkboxmessage.setChecked(true);
		save(form, 1);

		User user = form.database.getContactDetails().get(0);
		assertEquals("Private number", user.getname());
		assertEquals("0000000000", user.getcontact());
		int code = form.database.getnotifyidofUser((int) user.getuserId()).get(0).getNofiyId();
		ShadowAlarmManager.ScheduledAlarm call = alarmsFor(CallReceiver.class).get(0);
		// Call type 3 is the missed type chosen by tapping its row.
		assertEquals(3, shadowOf(call.operation).getSavedIntent().getIntExtra(Constants.CALLTYPE, -1));
		ShadowAlarmManager.ScheduledAlarm message = alarmsFor(NotifyReceiver.class).get(0);
		assertEquals(call.getTriggerAtMs(), message.getTriggerAtMs());
		assertEquals(code, shadowOf(message.operation).getRequestCode());
		assertEquals(1, form.database.getnotifyidofUser((int) user.getuserId()).get(0).getIsmessagenotified());

		// the message alarm posts the missed-call notification under its id
		alarms.fireAlarm(message);
		idle(0);
		NotificationManager notifications = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Private number", shadowOf(shadowOf(notifications).getNotification(code)).getContentText());
		assertEquals("Missed call", shadowOf(shadowOf(notifications).getNotification(code)).getContentTitle());
	}

	@Test
	public void customDateAndTimeRefusesThePastAndSchedulesTheFuture()
	{
		AddCallActivity form = formWith("Mia", "5550107");
		// Today's date with a time one minute back is in the past, so the form shows a toast and
		// stores nothing.
		Calendar now = Calendar.getInstance();
		tap(form, R.id.llsave).findViewById(R.id.btncustom).performClick();
		DatePickerDialog date = (DatePickerDialog) latestDialog();
		date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TimePickerDialog time = (TimePickerDialog) latestDialog();
		now.add(Calendar.MINUTE, -1);
		time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("Past date & time inserted.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.database.getContactDetails().isEmpty());

		// Tomorrow at 10:30 stores "10:30" and sets the call alarm at elapsed now plus the
		// wall-clock gap to that moment, within 1 s.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tap(form, R.id.llsave).findViewById(R.id.btncustom).performClick();
		date = (DatePickerDialog) latestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		time = (TimePickerDialog) latestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		tomorrow.set(Calendar.MINUTE, 30);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		User user = form.database.getContactDetails().get(0);
		assertEquals("10:30", user.gettime());
		long delay = tomorrow.getTimeInMillis() - System.currentTimeMillis();
		assertEquals(SystemClock.elapsedRealtime() + delay, alarmsFor(CallReceiver.class).get(0).getTriggerAtMs(), 1000);
		// A custom save also opens the schedule list.
		assertEquals(SheduleActivity.class.getName(), shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void scheduleListFillsTheFormDeletesOneAndDeletesAll()
	{
		// Mia is saved with a photo, then the same form is saved again as Zoe with none; Mia's
		// photo file must exist.
		AddCallActivity form = formWith("Mia", "5550107");
		form.bitmapcontact = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		save(form, 0);
		idle(700);
		((EditText) form.findViewById(R.id.etname)).setText("Zoe");
		form.bitmapcontact = null;
		ShadowActivity.IntentForResult request = save(form, 0);
		User mia = form.database.getContactDetails().get(0);
		File photo = new File(mia.getimgpath());
		assertTrue(photo.exists());

		SheduleActivity schedule = Robolectric.buildActivity(SheduleActivity.class, request.intent).setup().get();
		ListView list = schedule.findViewById(R.id.listviewshedule);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping a row returns RESULT_OK; delivering that result to the form refills name, number
		// and photo, and the name is cleared first so the refill shows.
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
		((EditText) form.findViewById(R.id.etname)).setText("");
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(schedule).getResultIntent());
		assertEquals("Mia", AppTest.text(form, R.id.etname));
		assertEquals("5550107", AppTest.text(form, R.id.etnumber));
		assertNotNull(form.bitmapcontact);

		schedule = Robolectric.buildActivity(SheduleActivity.class, request.intent).setup().get();
		list = schedule.findViewById(R.id.listviewshedule);
		// Long-pressing row 0 and confirming deletes Mia's row, photo file, notify ids and alarm,
		// leaving Zoe's single alarm.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(photo.exists());
		assertNull(form.database.getContactDetails((int) mia.getuserId()));
		assertTrue(form.database.getnotifyidofUser((int) mia.getuserId()).isEmpty());
		assertEquals(1, alarmsFor(CallReceiver.class).size());

		// Ann is inserted straight into the table with no alarm, so delete-all is checked on a row
		// the form never scheduled.
		form.database.insertContact("UserDetail", "Ann", "1", "", 0, "", "", 0, 0, "", "", 1);
		schedule = Robolectric.buildActivity(SheduleActivity.class, request.intent).setup().get();
		// The options menu is built by hand in a popup menu and its delete-all item selected;
		// after confirming, every contact, notify id and call alarm is gone and the item is
		// hidden.
		Menu menu = new PopupMenu(schedule, null).getMenu();
		schedule.onCreateOptionsMenu(menu);
		schedule.onOptionsItemSelected(menu.findItem(R.id.deletedata));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete all calls?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(form.database.getContactDetails().isEmpty());
		assertTrue(form.database.getnotifyId().isEmpty());
		assertTrue(alarmsFor(CallReceiver.class).isEmpty());
		assertFalse(menu.findItem(R.id.deletedata).isVisible());

		// Home in the action bar cancels and finishes the list.
		shadowOf(schedule).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(schedule).getResultCode());
		assertTrue(schedule.isFinishing());
	}
}
