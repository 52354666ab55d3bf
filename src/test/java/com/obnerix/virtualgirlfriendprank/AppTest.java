package com.obnerix.virtualgirlfriendprank;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.asipreference.AISPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Shared by the tests: each one starts a new Application, which initialises ImageLoader again. */
public abstract class AppTest
{
	/** The device's media: every ringtone and clip plays for 10 s; background tasks run at once. */
	@Before
	public void setUpHost()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The clip at this path can't be read, and a player used out of turn fails, as on a device. */
	static void unreadableClip(String path)
	{
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
	}

	@After
	public void stopImageLoader()
	{
		ImageLoader.getInstance().destroy();
	}

	/** Runs what is due on the main looper, after the given milliseconds have passed. */
	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Dialog latestDialog()
	{
		idle(0);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the form the way the home screen's Make Call does. */
	static ActivityController<AddCallActivity> openForm()
	{
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btnMakeCall).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(AddCallActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddCallActivity.class, intent).setup();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static AISPreference pref()
	{
		return AISPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Taps a row of the form and returns the dialog it opened, if any. */
	static Dialog tap(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		Dialog dialog = latestDialog();
		idle(700);
		return dialog;
	}

	static void pick(Dialog dialog, int position)
	{
		ListView list = dialog.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(0);
	}

	/** Saves the form with the given entry of the set-time list and returns the schedule list request. */
	static ShadowActivity.IntentForResult save(AddCallActivity form, int setTime)
	{
		pick(tap(form, R.id.llsave), setTime);
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(SheduleActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}
}
