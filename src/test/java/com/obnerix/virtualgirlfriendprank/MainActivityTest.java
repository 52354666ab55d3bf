package com.obnerix.virtualgirlfriendprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void homeShowsButtonsInAppFontAndNoAd()
	{
		MainActivity activity = launch();
		Button make = activity.findViewById(R.id.btnMakeCall);
		Button settings = activity.findViewById(R.id.btnSetting);
		assertEquals("Make Call", make.getText().toString());
		assertEquals("Settings", settings.getText().toString());
		assertNotNull(make.getTypeface());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adlayout)).getChildCount());
	}
}
