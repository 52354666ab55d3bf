/*
 * Starts the home screen from the package's launch intent and checks its button labels, their
 * shared font and the empty ad slot, that each settings-dialog action opens a view page and closes
 * the dialog, and that back asks for confirmation before finishing.
 */
package com.obnerix.virtualgirlfriendprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest
{
	MainActivity activity;

	@Before
	public void startFromLauncher()
	{
		// The launch intent must resolve to MainActivity, so the launcher entry is checked too.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obnerix.virtualgirlfriendprank");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	@Test
	public void homeShowsButtonsInAppFontAndNoAd()
	{
		Button make = activity.findViewById(R.id.btnMakeCall);
		Button settings = activity.findViewById(R.id.btnSetting);
		assertEquals("Make Call", make.getText().toString());
		assertEquals("Settings", settings.getText().toString());
		assertNotNull(make.getTypeface());
		assertSame(make.getTypeface(), settings.getTypeface());
		// The ad container has no child views.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adlayout)).getChildCount());
	}

	@Test
	public void settingsActionsOpenTheirPagesAndCloseTheDialog()
	{
		// Actions and expected data prefixes are paired by index; the dialog is reopened for each
		// one because an action dismisses it.
		int[] actions = {R.id.tvdialograteapp, R.id.tvdialogmoreapp, R.id.tvdialoglikeapp};
		String[] pages = {"market://details?id=com.obnerix.virtualgirlfriendprank", "market://search", "https://www.facebook.com/"};
		for (int i = 0; i < actions.length; i++)
		{
			activity.findViewById(R.id.btnSetting).performClick();
			Dialog dialog = latestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(actions[i]).performClick();
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString().startsWith(pages[i]));
			assertFalse(dialog.isShowing());
			// Drains 700 ms of delayed work before the dialog is reopened.
			idle(700);
		}
		activity.findViewById(R.id.btnSetting).performClick();
		Dialog dialog = latestDialog();
		dialog.findViewById(R.id.ivsettingclose).performClick();
		assertFalse(dialog.isShowing());
		// The close icon dismisses the dialog without starting any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExit()
	{
		activity.onBackPressed();
		AlertDialog prompt = (AlertDialog) latestDialog();
		// The negative button only dismisses the prompt; the positive one finishes the activity.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(prompt.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		prompt = (AlertDialog) latestDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}
}
