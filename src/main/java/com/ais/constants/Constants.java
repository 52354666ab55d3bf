package com.ais.constants;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Extra and preference keys, dialog states and small helpers shared by the screens.
 */
public class Constants
{
	public static final String USER_ID = "user_id", SCREEN = "screen", CALLTYPE = "calltype", NOTIFY = "notify",
			ACTIVITYRUNNING = "activityrunning", PRIVATE = "private", VIBRATE = "vibrate", CONTACTIMAGE = "contactimage",
			CONTACTNAME = "contactname", CONTACTPHONE = "contactphone", POS = "pos", NAME = "name",
			TALKINGTIME = "talkingtime", REPEAT = "repeat", REPEATCOUNT = "repeatcount", RINGTONE = "ringtone";

	/** States of the list dialog: repeat interval, talk time and the time to call. */
	public static final int REPEATTIME = 1, TALKTIME = 2, SETTIME = 3;

	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.considerExifParams(true)
			.build();

	/** Endless fade out and in, for the blinking buttons of the call screens. */
	public static Animation alphaanimation()
	{
		Animation animation = new AlphaAnimation(1f, 0.2f);
		animation.setDuration(600);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	public static float convertDpToPixel(float dp, Context context)
	{
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
