package com.obnerix.virtualgirlfriendprank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Shared by the tests: each one starts a new Application, which initialises ImageLoader again. */
public abstract class AppTest
{
	/** The device's media: every ringtone and clip plays for 10 s. */
	@Before
	public void supplyMedia()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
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
}
