/*
 * Drives scheduled fake calls end to end: each test saves a call through the form, fires the alarm
 * the form set, opens the call screen from the intent the app started, and checks the screen,
 * ringtone, vibration, media player, notifications and the call log rows the app inserts. The
 * helpers run in a fixed order, schedule then fireCallAlarm then answerScreen, because each reads
 * what the step before left in the shadows. Preferences set through pref() before schedule shape
 * the call that follows.
 */
package com.obnerix.virtualgirlfriendprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ais.constants.Constants;
import com.obnerix.broadcastreceiver.CallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppTest
{
	Application app;
	/**
	 * Kept after answerScreen so a test can later step the call screen through pause, stop and
	 * destroy.
	 */
	ActivityController<CallScreenActivity> screen;

	@Before
	public void grantCallLog()
	{
		app = RuntimeEnvironment.getApplication();
		// Runs before each test: the call log permissions let the app write the rows
		// lastCallLogRow reads, and the ring stream is set to volume 5.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	/** Saves a call of the given type and style through the form, and returns its user id. */
	int schedule(int rowOfType, int screen, String audio)
	{
		// Passes no photo, so the screen shows the default image checked in
		// everyStyleShowsTheCaller.
		return schedule(rowOfType, screen, audio, null);
	}

	int schedule(int rowOfType, int screen, String audio, Bitmap photo)
	{
		AddCallActivity form = openForm().get();
		((EditText) form.findViewById(R.id.etname)).setText("Mia");
		((EditText) form.findViewById(R.id.etnumber)).setText("5550107");
		// Tapping the type row picks incoming, outgoing or missed; the screen style, clip path and
		// photo are then set straight on the form's fields rather than through their pickers.
		tap(form, rowOfType);
		form.screen = screen;
		form.audiopath = audio;
		form.bitmapcontact = photo;
		// Entry 0 of the set-time list, which ScheduleTest shows sets the first call alarm 10 000
		// ms after saving.
		save(form, 0);
		// Reads the first stored contact, so the result is the new call's id only while the table
		// holds no earlier row; everyStyleShowsTheCaller deletes each user before it schedules the
		// next.
		return (int) form.database.getContactDetails().get(0).getuserId();
	}

	/** Fires the call alarm the form set, as AlarmManager does when it is due. */
	ShadowAlarmManager.ScheduledAlarm fireCallAlarm()
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Takes the alarm due next and fires its pending intent; idle(0) then lets the main-thread
		// work that follows, such as starting the call screen, run.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(alarm);
		idle(0);
		return alarm;
	}

	void assertNoCallScreen()
	{
		// The next started activity must exist, and the assertion holds only when it is not the
		// call screen.
		assertNotEquals(CallScreenActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
	}

	/** The incoming call the receiver started, shown on its screen. */
	CallScreenActivity answerScreen()
	{
		// Consumes the started intent, so a later peek sees only what is started after it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is built from the exact intent the app sent, which carries the user id and
		// style extras checked in the first test.
		screen = Robolectric.buildActivity(CallScreenActivity.class, intent).setup();
		return screen.get();
	}

	ContentValues lastCallLogRow()
	{
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		// Only the newest insert is checked, and it must target the call log.
		assertEquals(CallLog.Calls.CONTENT_URI, rows.get(rows.size() - 1).getUri());
		return rows.get(rows.size() - 1).getContentValues();
	}

	@Test
	public void incomingCallOpensTheScreenAndASecondOneIsMissed() throws Exception
	{
		// Style 2 with an empty clip path; the alarm's operation is kept so the same call can be
		// delivered a second time.
		int id = schedule(R.id.llincomingcall, 2, "");
		PendingIntent alarm = fireCallAlarm().operation;
		Intent call = shadowOf(app).peekNextStartedActivity();
		assertEquals(id, call.getIntExtra(Constants.USER_ID, -1));
		assertEquals(2, call.getIntExtra(Constants.SCREEN, -1));
		answerScreen();

		// Re-sending the call while the first is on screen opens no second screen; the app records
		// it as missed, with a notification whose id is the user id and whose text is name and
		// number.
		alarm.send();
		idle(0);
		assertNoCallScreen();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Mia 5550107", shadowOf(shadowOf(notifications).getNotification(id)).getContentText());
		ContentValues row = lastCallLogRow();
		assertEquals(CallLog.Calls.MISSED_TYPE, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertEquals("5550107", row.getAsString(CallLog.Calls.NUMBER));
	}

	@Test
	public void outgoingPrivateCallIsLoggedRestrictedAndVibrates()
	{
		// Private and vibrate settings are read when the call fires; an outgoing call opens no
		// screen and writes a log row with the name replaced and the number presentation
		// restricted.
		pref().put(Constants.PRIVATE, true);
		pref().put(Constants.VIBRATE, true);
		schedule(R.id.lloutgoingcall, 0, "");
		fireCallAlarm();
		assertNoCallScreen();
		ContentValues row = lastCallLogRow();
		assertEquals(CallLog.Calls.OUTGOING_TYPE, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertEquals("Private number", row.getAsString(CallLog.Calls.CACHED_NAME));
		assertEquals(CallLog.Calls.PRESENTATION_RESTRICTED, (int) row.getAsInteger(CallLog.Calls.NUMBER_PRESENTATION));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void missedTypeIsLoggedAsMissed()
	{
		// A missed-type call writes a missed row when it fires and, not being private, sets no
		// number presentation.
		schedule(R.id.llmisscall, 0, "");
		fireCallAlarm();
		assertEquals(CallLog.Calls.MISSED_TYPE, (int) lastCallLogRow().getAsInteger(CallLog.Calls.TYPE));
		assertNull(lastCallLogRow().get(CallLog.Calls.NUMBER_PRESENTATION));
	}

	@Test
	public void everyStyleShowsTheCaller()
	{
		// Walks all eight styles, 0 to 7; only style 5 has the private setting on, and there the
		// name becomes "Private number" while the number is still set but invisible.
		for (int screen = 0; screen < 8; screen++)
		{
			pref().put(Constants.PRIVATE, screen == 5);
			int id = schedule(R.id.llincomingcall, screen, "");
			fireCallAlarm();
			CallScreenActivity call = answerScreen();
			assertEquals(screen, call.screen);
			assertEquals(screen == 5 ? "Private number" : "Mia", text(call, R.id.tvdisplayname));
			assertEquals("5550107", text(call, R.id.tvdisplaycontact));
			assertEquals(screen == 5 ? View.INVISIBLE : View.VISIBLE, call.findViewById(R.id.tvdisplaycontact).getVisibility());
			assertEquals(R.drawable.defaultimage, shadowOf(((ImageView) call.findViewById(R.id.ivcallimage)).getDrawable()).getCreatedFromResId());
			assertTrue(call.ringtone.isPlaying());
			// Declining finishes the screen; the user and Notification rows are then deleted so
			// the next schedule call's first row is the new one, and 700 ms of delayed work drains
			// before the next round.
			call.findViewById(R.id.ivdecline).performClick();
			assertTrue(call.isFinishing());
			call.database.deleteUserDetail(id);
			call.database.deletetabledata("Notification");
			idle(700);
		}
		// no style: the screen closes before it sets anything up, and goes without a crash
		ActivityController<CallScreenActivity> none = Robolectric.buildActivity(CallScreenActivity.class, new Intent(app, CallScreenActivity.class)).create();
		assertTrue(none.get().isFinishing());
		none.destroy();
	}

	@Test
	public void acceptedCallPlaysTheClipAndEndsAfterTheTalkTime() throws Exception
	{
		pref().put(Constants.VIBRATE, true);
		// Talk time is in seconds: 3725 here ends the call after 3725 s, and the logged duration
		// is checked to within one second of it.
		pref().put(Constants.TALKINGTIME, 3725);
		// Style 7 with a clip path and a 30 by 30 photo.
		schedule(R.id.llincomingcall, 7, "/clips/hello.mp3", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		fireCallAlarm();
		CallScreenActivity call = answerScreen();
		ImageView photo = call.findViewById(R.id.ivcallimage);
		// The photo is set asynchronously, so the test sleeps 20 ms and drains the main looper up
		// to 100 times, about 2 s in all, until a drawable appears.
		for (int i = 0; i < 100 && photo.getDrawable() == null; i++)
		{
			Thread.sleep(20);
			idle(0);
		}
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Accepting stops ring and vibration, plays the clip on the voice call stream, shows the
		// chronometer and end-call layout, and hides the answer and decline labels.
		call.findViewById(R.id.ivaccept).performClick();
		assertFalse(call.ringtone.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(call.mediaPlayer.isPlaying());
		assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(call.mediaPlayer).getTheAudioStreamType());
		assertEquals(View.VISIBLE, call.findViewById(R.id.chronometer1).getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.layoutendcallscreen).getVisibility());
		assertFalse(call.findViewById(R.id.tvAnswer).isShown());
		assertFalse(call.findViewById(R.id.tvDecline).isShown());

		idle(700);
		// The speaker button swaps its icon and moves the still playing clip to the music stream;
		// a second press restores the icon.
		call.findViewById(R.id.llspeaker).performClick();
		assertEquals(R.drawable.src5_speakerselec, shadowOf(((ImageView) call.findViewById(R.id.ivspeaker)).getDrawable()).getCreatedFromResId());
		assertTrue(call.mediaPlayer.isPlaying());
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(call.mediaPlayer).getTheAudioStreamType());
		call.findViewById(R.id.llspeaker).performClick();
		assertEquals(R.drawable.src5_speaker, shadowOf(((ImageView) call.findViewById(R.id.ivspeaker)).getDrawable()).getCreatedFromResId());

		// Advancing the clock 3724 s leaves the call running; the next second of looper time
		// reaches 3725 s and ends it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3724));
		idle(0);
		assertFalse(call.isFinishing());
		idle(1000);
		assertTrue(call.isFinishing());
		// Passes whether the player field is null or stopped.
		assertFalse(call.mediaPlayer != null && call.mediaPlayer.isPlaying());
		ContentValues row = lastCallLogRow();
		assertEquals(CallLog.Calls.INCOMING_TYPE, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertEquals(3725f, row.getAsFloat(CallLog.Calls.DURATION), 1f);
		// Ending the call also sets the running flag in preferences back to false.
		assertEquals(false, pref().get(Constants.ACTIVITYRUNNING, Boolean.class));
	}

	/** The slide answers style 2, and on a 360x640 dp screen the answered call shows the whole Speaker button. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void slideAnswersOnSlideStyles()
	{
		schedule(R.id.llincomingcall, 2, "");
		fireCallAlarm();
		CallScreenActivity call = answerScreen();
		View slider = call.findViewById(R.id.callslide);
		long now = SystemClock.uptimeMillis();
		float start = slider.getX();
		// A down event at the slider's own x, then a move to 1 pixel past the accept icon's x,
		// counts as a slide to answer.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, 0, 0));
		float past = call.findViewById(R.id.ivaccept).getX() + 1;
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, past, 0, 0));
		assertTrue(call.callaccept);
		assertFalse(call.ringtone.isPlaying());
		assertEquals(View.VISIBLE, call.findViewById(R.id.callreceivelay).getVisibility());
		assertEquals(View.INVISIBLE, call.findViewById(R.id.laybtn).getVisibility());
		// After 100 ms of layout work the speaker icon is measured on screen; its visible height
		// must equal 56 dp in pixels, 56 at density 1.
		idle(100);
		View speaker = call.findViewById(R.id.ivspeaker);
		Rect shown = new Rect();
		assertTrue(speaker.getGlobalVisibleRect(shown));
		assertEquals(Math.round(56 * speaker.getResources().getDisplayMetrics().density), shown.height());
	}

	@Test
	public void declineLogsAnIncomingCallWithoutDuration()
	{
		schedule(R.id.llincomingcall, 3, "");
		fireCallAlarm();
		CallScreenActivity call = answerScreen();
		// Declining before answering still logs the call as incoming, with duration 0.
		call.findViewById(R.id.ivdecline).performClick();
		assertTrue(call.isFinishing());
		ContentValues row = lastCallLogRow();
		assertEquals(CallLog.Calls.INCOMING_TYPE, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertEquals(0f, row.getAsFloat(CallLog.Calls.DURATION), 0f);
	}

	/** A clip that can't be read still lets the call be answered; the ended call lets go of the wake lock. */
	@Test
	public void unreadableClipStillAnswersAndTheEndedCallReleasesTheWakeLock()
	{
		unreadableClip("/clips/gone.mp3");
		schedule(R.id.llincomingcall, 0, "/clips/gone.mp3");
		fireCallAlarm();
		CallScreenActivity call = answerScreen();
		// The call screen holds the latest wake lock while it is shown.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Accepting sets callaccept even though reading the clip throws.
		call.findViewById(R.id.ivaccept).performClick();
		assertTrue(call.callaccept);
		idle(700);
		call.findViewById(R.id.ivdecline).performClick();
		// The lock is checked only after the screen has gone through pause, stop and destroy.
		screen.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void unansweredCallIsMissedAfterThirtySeconds()
	{
		int id = schedule(R.id.llincomingcall, 4, "");
		fireCallAlarm();
		CallScreenActivity call = answerScreen();
		// With no answer, 29 s of looper time leaves the screen open and the 30th second finishes
		// it as missed, with the same notification as a second incoming call.
		idle(29000);
		assertFalse(call.isFinishing());
		idle(1000);
		assertTrue(call.isFinishing());
		assertEquals(CallLog.Calls.MISSED_TYPE, (int) lastCallLogRow().getAsInteger(CallLog.Calls.TYPE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Mia 5550107", shadowOf(shadowOf(notifications).getNotification(id)).getContentText());
	}

	@Test
	public void volumeKeyAndScreenOffSilenceTheRing()
	{
		pref().put(Constants.VIBRATE, true);
		schedule(R.id.llincomingcall, 7, "");
		fireCallAlarm();
		CallScreenActivity call = answerScreen();
		// A volume-down key silences ring and vibration but does not end the call.
		call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(call.ringtone.isPlaying());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The ring is restarted by hand so the screen-off broadcast has a ring to stop; the screen
		// stays open afterwards.
		call.ringtone.play();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertFalse(call.ringtone.isPlaying());
		assertFalse(call.isFinishing());
	}
}
