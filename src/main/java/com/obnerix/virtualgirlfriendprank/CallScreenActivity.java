/*
 * Shows a staged incoming call for a stored contact in one of eight themed layouts, picked by the
 * SCREEN extra, and plays it through to an answered, declined or missed end. onCreate loads the
 * contact through DBHelper, starts the ringtone, vibration and a wake lock, and wires each theme's
 * buttons or drag gestures so that they finish by clicking the accept or decline image, which
 * onClick handles. Accepting stops the ring, loops the contact's recording and starts a
 * chronometer. Declining, the contact's talk-time limit or the 30-second no-answer timeout writes
 * a single call-log entry through addCallLog and closes the screen. The ACTIVITYRUNNING preference
 * is set to true while the screen is up and cleared when it closes.
 */
package com.obnerix.virtualgirlfriendprank;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ais.constants.Constants;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.ArthisoftActivity;
import com.asipreference.AISPreference;
import com.obnerix.backend.DBHelper;
import com.obnerix.backend.User;
import com.obnerix.custom.TypefaceTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.IOException;

public class CallScreenActivity extends ArthisoftActivity implements
		View.OnClickListener {

	/**
	 * Chosen in onCreate from the contact's ringtone path, or the system default when that path is
	 * empty. It is stopped by accept, decline, the volume keys, screen-off, onPause and the
	 * missed-call timeout.
	 */
	Ringtone ringtone;
	Vibrator vibrate;
	/**
	 * Path of the contact's recording. An empty string means there is nothing to play on accept,
	 * and the speaker toggle does nothing.
	 */
	String audioPath;
	Chronometer timer;
	MediaPlayer mediaPlayer;
	Context context;
	RelativeLayout layoutendcallscreen, layoutreceivecallscreen;
	/**
	 * medialength is the playback position in milliseconds that stopPlaying saves and
	 * playRecording seeks back to, so switching speakers resumes the clip instead of restarting
	 * it.
	 */
	int user_id, medialength;
	/**
	 * True from accept until decline. It gates the speaker toggle and decides whether a measured
	 * duration is logged.
	 */
	boolean callaccept;
	BroadcastReceiver mReceiver;
	User user;
	RelativeLayout laybtn;
	LinearLayout callreceivelay;

	/**
	 * Scratch values shared by every drag listener. They are rewritten on each ACTION_DOWN, so
	 * only one gesture should be in progress at a time.
	 */
	private int dX, dY, CurX;
	int distancetoCenter;

	/**
	 * Trigger thresholds in raw screen x. Passing getrecX accepts and falling below getdecX
	 * declines. Screen 1 keeps both thresholds in getrecX, one for each button.
	 */
	private int getrecX, getdecX;
	ImageView reject, receive, ivcallimage, ivspeaker;
	/**
	 * Debounces onClick for 700 ms. Drag listeners call performClick on every move event past a
	 * threshold, and this stops those repeats from running accept or decline more than once.
	 */
	boolean clicked = false;
	boolean speaker = false;
	LinearLayout llspeaker;

	/**
	 * Lets addCallLog write at most one entry, even when decline and the missed-call timeout both
	 * reach it.
	 */
	Boolean addonce = true;

	/**
	 * Wall-clock time when the call started ringing. It is stored as the call-log DATE, so
	 * answered calls are dated by when they rang, not by when they ended.
	 */
	long time;
	/**
	 * Theme index from the intent, from 0 to 7. Each index chooses a layout in onCreate and an
	 * icon pair in speakchange. Index n maps to layout callscreen(n-1) for n of 2 or more, index 1
	 * maps to callscreen, and index 0 maps to callscreen0.
	 */
	int screen;
	DBHelper database;
	TypefaceTextView tvdisplayname, tvdisplaycontact, tvincomingcall;
	ImageView callslide;
	/**
	 * Set by any accepted or declined click. The 30-second timeout reads it and does nothing once
	 * it is true.
	 */
	Boolean answered = false;
	PowerManager.WakeLock wakeLock;
	AISPreference aisPref;
	Boolean btntouched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to -1. A missing SCREEN value falls into the final else branch and
		// finishes at once.
		screen = getIntent().getIntExtra(Constants.SCREEN, -1);
		user_id = getIntent().getIntExtra(Constants.USER_ID, -1);

		//picks the layout and status bar colour for the chosen call screen theme
		if (screen == 0) {
			setContentView(R.layout.callscreen0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#238500"));
			}
		} else if (screen == 1) {
			setContentView(R.layout.callscreen);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#238500"));
			}
		} else if (screen == 2) {
			setContentView(R.layout.callscreen1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#00779e"));
			}
		} else if (screen == 3) {
			setContentView(R.layout.callscreen2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#242424"));
			}
		} else if (screen == 4) {
			setContentView(R.layout.callscreen3);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(
						ContextCompat.getColor(this, R.color.backgroundcolor));
			}
		} else if (screen == 5) {
			setContentView(R.layout.callscreen4);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.BLACK);
			}
		} else if (screen == 6) {
			setContentView(R.layout.callscreen5);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.BLACK);
			}
		} else if (screen == 7) {
			setContentView(R.layout.callscreen6);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.BLACK);
			}
		} else {
			// The return skips all setup, so mReceiver and wakeLock stay null. onDestroy checks
			// for that.
			finish();
			return;
		}

		//for listening when the screen is turned on or off
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ReceiverScreen();
		// The receiver is registered here and unregistered only in onDestroy.
		registerReceiver(mReceiver, filter);
		aisPref = AISPreference.getInstance(this);
		// Cleared again by decline, by the timeout and by onStop.
		aisPref.put(Constants.ACTIVITYRUNNING, true);
		context = this;
		getSupportActionBar().hide();
		database = new DBHelper(this);
		//getting the user currently playing the prank
		user = database.getContactDetails(user_id);
		// An empty audio path is treated as no recording everywhere it is read.
		audioPath = user.getAudiopath();

		ivcallimage = (ImageView) findViewById(R.id.ivcallimage);
		ivspeaker = (ImageView) findViewById(R.id.ivspeaker);
		llspeaker = (LinearLayout) findViewById(R.id.llspeaker);
		tvdisplayname = (TypefaceTextView) findViewById(R.id.tvdisplayname);
		tvdisplaycontact = (TypefaceTextView) findViewById(R.id.tvdisplaycontact);
		tvincomingcall = (TypefaceTextView) findViewById(R.id.tvincomingcall);

		tvdisplayname.setText(user.getname());
		tvdisplaycontact.setText(user.getcontact());
        //hides the phone number when the call is private
		if ((boolean) aisPref.get(Constants.PRIVATE, Boolean.class)) {
			tvdisplaycontact.setVisibility(View.INVISIBLE);
			if (screen == 1) {
				// Only layout callscreen has a phone icon next to the number, so only screen 1
				// hides it.
				findViewById(R.id.phoneicon).setVisibility(View.INVISIBLE);
			}
		}
		reject = (ImageView) findViewById(R.id.ivdecline);
		receive = (ImageView) findViewById(R.id.ivaccept);

		//when the accept or reject button pressed
		receive.setOnClickListener(this);
		// These two listeners are the single place where a call is resolved. Every other button
		// and gesture below calls performClick on one of them.
		reject.setOnClickListener(this);

		// An idle player, so the first stopPlaying has something to release. No position is saved
		// from it because it is not playing.
		mediaPlayer = new MediaPlayer();
		timer = (Chronometer) findViewById(R.id.chronometer1);
		// Kept hidden until accept, which resets its base and shows it.
		timer.setVisibility(View.INVISIBLE);

		//getting the image of the user and setting it
		user_id = getIntent().getIntExtra(Constants.USER_ID, -1);
		user = database.getContactDetails(user_id);
		String imgpath = user.getimgpath();
		// An empty image path uses the bundled default. Any other path is loaded from local
		// storage as a file URI through ImageLoader.
		if (imgpath.equals("")) {
			ivcallimage.setImageResource(R.drawable.defaultimage);
		} else {
			ImageLoader.getInstance().displayImage(
					"file://" + user.getimgpath(), ivcallimage,
					Constants.options);
		}
         //for setting the ringtone of the user if ringtone is changed else setting the system ringtone
		if (user.getRingtonepath().equals("")) {
			ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
		} else {
			ringtone = RingtoneManager.getRingtone(
					context,
					Uri.parse(user.getRingtonepath()));
		}
		playringtone();
        //when the speaker button is pressed, the prank sound toggles between the main speaker and the earpiece
		llspeaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before accept, or with no recording, taps are ignored. After accept, the clip is
				// restarted on the other stream at the saved position: STREAM_MUSIC for speaker
				// and STREAM_VOICE_CALL for earpiece.
				if (callaccept && !audioPath.equals("")) {
					if (!speaker) {
						stopPlaying();
						playRecording(audioPath, true);
						speakchange(screen, true);
						speaker = true;
					} else {
						stopPlaying();
						playRecording(audioPath, false);
						speakchange(screen, false);
						speaker = false;
					}
				}
			}
		});

		time = System.currentTimeMillis();
		vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //if vibration is on, the phone will vibrate when call is received
		if ((boolean) aisPref.get(Constants.VIBRATE, Boolean.class)) {
			if (vibrate.hasVibrator()) {
				// In this pattern the first value is the delay before the motor starts, and the
				// rest alternate on and off in milliseconds. That gives a 200 ms buzz, a 100 ms
				// gap, a 300 ms buzz and a 400 ms gap. Repeat index 0 loops the whole pattern
				// until cancel() is called.
				vibrate.vibrate(new long[] { 100, 200, 100, 300, 400 }, 0);
			}
		}

		//for setting the animation for all the buttons when call is received
		if (screen == 2) {
			// These are locals, unlike the fields screen 3 uses, so onClick cannot reach them. The
			// move handler swaps these layouts itself when it accepts.
			RelativeLayout callreceivelay = (RelativeLayout) findViewById(R.id.callreceivelay);

			ImageView cancelcall = (ImageView) findViewById(R.id.cancelcall);
			final RelativeLayout laybtn = (RelativeLayout) findViewById(R.id.laybtn);
			callslide = (ImageView) findViewById(R.id.callslide);
			// The real buttons stay hidden and act only as drop targets. They show while the
			// slider is held.
			reject.setVisibility(View.INVISIBLE);
			receive.setVisibility(View.INVISIBLE);
			ImageView ivcircle = (ImageView) findViewById(R.id.ivcircle);
			ivcircle.startAnimation(Constants.alphaanimation());
			cancelcall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reject.performClick();
				}
			});
			callslide.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					boolean drag = true;
					int X = (int) event.getRawX();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// dX is the gap between the slider's left edge and the finger, so x = rawX
						// + dX keeps the slider under the same point of the finger. The y position
						// is fixed at its starting value.
						dX = (int) (v.getX() - X);
						dY = (int) (v.getY());
						CurX = (int) v.getX();
						Log.e("X and Y:", CurX + ":" + dY);
						// Accept fires once the finger passes the accept button's left edge.
						// Decline fires once it goes left of the decline button's x plus the
						// R.integer.btnwidthpix value converted to pixels. For example, with
						// reject at x 40 and a converted value of 120, any raw x below 160
						// declines.
						getrecX = (int) (receive.getX());
						getdecX = (int) (reject.getX() + Constants
								.convertDpToPixel(
										getResources().getInteger(
												R.integer.btnwidthpix),
										context));
						receive.setVisibility(View.VISIBLE);
						reject.setVisibility(View.VISIBLE);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						callslide.animate().x(event.getRawX() + dX).y(dY)
								.setDuration(0).start();
						if (event.getRawX() > getrecX) {
							receive.performClick();
							callreceivelay.setVisibility(View.VISIBLE);
							laybtn.setVisibility(View.INVISIBLE);
						} else if (event.getRawX() < getdecX) {
							reject.performClick();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.e("CurX", CurX + "");
						if (drag) {
							// Snaps the slider back to where the touch began. If the gesture
							// already resolved the call, the clicked guard and finish make this
							// only cosmetic.
							callslide.animate().x(CurX).y(dY).setDuration(20)
									.start();
						}
					}
					return true;
				}
			});
		} else if (screen == 1) {
			ShimmerTextView shimmerred = (ShimmerTextView) findViewById(R.id.shimmerred);
			ShimmerTextView shimmergreen = (ShimmerTextView) findViewById(R.id.shimmergreen);
			Shimmer shimmer = new Shimmer();
			shimmer.start(shimmerred);
			shimmer.start(shimmergreen);
			// Screen 1 also keeps these as locals, so onClick only hides the pulsing dot for this
			// theme. The receive drag handler swaps the layouts itself.
			final LinearLayout layoutcancelcall = (LinearLayout) findViewById(R.id.layoutcancelcall);
			final RelativeLayout layoutendcallscreen = (RelativeLayout) findViewById(R.id.layoutendcallscreen);
			final RelativeLayout layoutreceivecallscreen = (RelativeLayout) findViewById(R.id.layoutreceivecallscreen);
			ImageView ivdot = (ImageView) findViewById(R.id.ivdot);
			ivdot.setBackgroundResource(R.drawable.animationframe);
			AnimationDrawable frameAnimation = (AnimationDrawable) ivdot
					.getBackground();
			frameAnimation.start();

			receive.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					boolean drag = true;
					int X = (int) event.getRawX();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// While one button is being dragged, the other is disabled so both cannot
						// be dragged at once.
						reject.setEnabled(false);
						btntouched = true;
						dX = (int) (v.getX() - X);
						CurX = (int) (v.getX());
						dY = (int) v.getY();
						// The width is read on a later pass of the main loop. Until that post has
						// run, distancetoCenter keeps its previous value, which starts at 0.
						new Handler().post(new Runnable() {
							public void run() {
								distancetoCenter = v.getWidth() / 2;
							}
						});
						Log.e("Call side Y", "" + event.getY());
						// The accept threshold is one button width plus the converted btnwidthpix
						// value to the right of the button's start. For example, x 100, width 80
						// and an offset of 60 give 240. With distancetoCenter at 40, accept fires
						// once rawX goes past 280.
						getrecX = (int) (v.getX() + v.getWidth() + Constants
								.convertDpToPixel(
										getResources().getInteger(
												R.integer.btnwidthpix),
										context));
						Log.e("Value of GetX and CurrX", getrecX + ":" + CurX);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The button is centred under the finger, unlike the slider screens, which
						// keep the grab offset.
						receive.animate()
								.x(event.getRawX() - distancetoCenter).y(dY)
								.setDuration(0).start();
						if ((event.getRawX() - distancetoCenter) > getrecX) {
							receive.performClick();
							layoutendcallscreen.setVisibility(View.VISIBLE);
							layoutreceivecallscreen
									.setVisibility(View.GONE);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						reject.setEnabled(true);
						if (drag) {
							receive.animate().x(CurX).y(dY).setDuration(20)
									.start();
						}
					}

					// This listener is attached only from inside the touch handler, so the cancel
					// layout starts working once the accept button has been touched.
					layoutcancelcall.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							reject.performClick();
						}
					});

					return true;
				}
			});
			reject.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean drag = true;
					int X = (int) event.getRawX();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						receive.setEnabled(false);
						dX = (int) (v.getX() - X);
						CurX = (int) (reject.getX());

						dY = (int) v.getY();
						Log.e("Call side Y", "" + event.getY());
						// The decline threshold lies half a width plus the converted offset to the
						// left of the button. For example, x 500, width 80 and an offset of 60
						// give 400, so any raw x below 400 declines.
						getrecX = (int) (v.getX() - (v.getWidth() / 2) - Constants
								.convertDpToPixel(
										getResources().getInteger(
												R.integer.btnwidthpix),
										context));
						Log.e("Value of GetX and CurrX", getrecX + ":" + CurX);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						reject.animate().x(event.getRawX() + dX).y(dY)
								.setDuration(0).start();
						if (event.getRawX() < getrecX) {
							reject.performClick();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						receive.setEnabled(true);
						if (drag) {
							reject.animate().x(CurX).y(dY).setDuration(20)
									.start();
						}
					}
					return true;
				}
			});
		} else if (screen == 3) {
			// These are assigned to fields here because onClick swaps callreceivelay and laybtn
			// when the call is accepted on this theme.
			callreceivelay = (LinearLayout) findViewById(R.id.callreceivelay);
			laybtn = (RelativeLayout) findViewById(R.id.laybtn);

			ImageView cancelcall = (ImageView) findViewById(R.id.cancelcall);
			laybtn.setVisibility(View.VISIBLE);
			receive.startAnimation(Constants.alphaanimation());
			reject.startAnimation(Constants.alphaanimation());
			cancelcall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reject.performClick();
				}
			});
		} else if (screen == 4 || screen == 5 || screen == 7 || screen==0) {
			// Fields again, so onClick can show the in-call layout and hide the ringing one on
			// accept.
			layoutendcallscreen = (RelativeLayout) findViewById(R.id.layoutendcallscreen);
			layoutreceivecallscreen = (RelativeLayout) findViewById(R.id.layoutreceivecallscreen);
			ImageView endcallbtn = (ImageView) findViewById(R.id.endcallbtn);
			endcallbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reject.performClick();
				}
			});
			// Only screen 7 has the Answer and Decline captions that blink along with the buttons.
			if (screen == 7) {
				TextView tvanswer = (TextView) findViewById(R.id.tvAnswer);
				tvanswer.startAnimation(Constants.alphaanimation());
				TextView tvdicline = (TextView) findViewById(R.id.tvDecline);
				tvdicline.startAnimation(Constants.alphaanimation());
			}
			receive.startAnimation(Constants.alphaanimation());
			reject.startAnimation(Constants.alphaanimation());
		} else if (screen == 6) {
			layoutendcallscreen = (RelativeLayout) findViewById(R.id.layoutendcallscreen);
			layoutreceivecallscreen = (RelativeLayout) findViewById(R.id.layoutreceivecallscreen);
			ImageView ivendcall = (ImageView) findViewById(R.id.cancelcall);
			ivendcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reject.performClick();
				}
			});
			// The same slider scheme as screen 2, with an extra SMS icon. Here ACTION_UP hides the
			// targets again, so an abandoned drag restores the idle look.
			callslide = (ImageView) findViewById(R.id.callslide);
			final ImageView ivsms = (ImageView) findViewById(R.id.ivsms);
			ImageView ivwave = (ImageView) findViewById(R.id.ivwave);
			ivwave.setBackgroundResource(R.drawable.animationwaves);
			AnimationDrawable frameAnimation = (AnimationDrawable) ivwave
					.getBackground();
			frameAnimation.start();
			callslide.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean drag = true;
					int X = (int) event.getRawX();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						dX = (int) (v.getX() - X);
						dY = (int) (v.getY());
						CurX = (int) v.getX();
						Log.e("X and Y:", CurX + ":" + dY);
						getrecX = (int) (receive.getX());
						getdecX = (int) (reject.getX() + Constants
								.convertDpToPixel(
										getResources().getInteger(
												R.integer.btnwidthpix),
										context));
						receive.setVisibility(View.VISIBLE);
						reject.setVisibility(View.VISIBLE);
						ivsms.setVisibility(View.VISIBLE);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						callslide.animate().x(event.getRawX() + dX).y(dY)
								.setDuration(0).start();
						if (event.getRawX() > getrecX) {
							receive.performClick();
						} else if (event.getRawX() < getdecX) {
							reject.performClick();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.e("CurX", CurX + "");
						if (drag) {
							callslide.animate().x(CurX).y(dY).setDuration(20)
									.start();
							receive.setVisibility(View.INVISIBLE);
							reject.setVisibility(View.INVISIBLE);
							ivsms.setVisibility(View.INVISIBLE);
						}
					}
					return true;
				}
			});
		}
		Log.e("RINGTONE URI", "URI:" + Settings.System.DEFAULT_RINGTONE_URI.getPath());
		Log.e("RINGTONE URI", "URI:" + ringtone);
		//marks the call as missed if it is not answered within 30 seconds
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Any accept or decline click sets answered first, so this fires only for a call
				// left ringing. It logs a missed call with zero duration, which also posts the
				// missed-call notification.
				if (!answered) {
					vibrate.cancel();
					if (ringtone.isPlaying()) {
						ringtone.stop();
					}
					addCallLog(CallLog.Calls.MISSED_TYPE, 0f);
					stopPlaying();
					aisPref.put(Constants.ACTIVITYRUNNING, false);
					finish();
				}
			}
		}, 30000);
		// A new activity instance starts with wakeLock null, so this release applies only if a
		// lock is already held.
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the display on for the ringing screen.
		// ON_AFTER_RELEASE keeps it lit briefly after release. The lock is held until back press
		// or onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NightStands");
		wakeLock.acquire();
	}

	//function to add the call to call log with call duration,date and number
	public void addCallLog(int type, float duration) {
		// addonce is cleared only when the permission check passes. A denied permission writes
		// nothing and leaves later calls free to try again.
		if (addonce
				&& PermissionUtils.checkPermission(13,
						context)) {
			addonce = false;

			// Only missed calls notify. The text hides the name and number when the private option
			// is on.
			if (type == CallLog.Calls.MISSED_TYPE) {
				String name;
				if ((boolean) AISPreference.getInstance(context).get(Constants.PRIVATE, Boolean.class)) {
					name = getString(R.string.privatenumber);
				} else {
					name = user.getname() + " " + user.getcontact();
				}
				scheduleNotification(
						getNotification(name, user_id),
						user_id);
			}
			ContentValues values = new ContentValues();
			// The number is read from a fresh database lookup, not from the user field loaded in
			// onCreate.
			values.put(CallLog.Calls.NUMBER, database.getContactDetails(user_id)
					.getcontact());
			values.put(CallLog.Calls.DATE, time);
			// Answered calls pass whole elapsed seconds, and unanswered or declined calls pass 0.
			values.put(CallLog.Calls.DURATION, duration);
			values.put(CallLog.Calls.TYPE, type);
			// Marks the entry as unseen so the phone treats it as a new call.
			values.put(CallLog.Calls.NEW, 1);
			// NUMBER_PRESENTATION exists only from KitKat, so older devices store the number
			// without the restricted flag.
			if ((boolean) AISPreference.getInstance(context).get(Constants.PRIVATE, Boolean.class) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				values.put(CallLog.Calls.NUMBER_PRESENTATION,
						CallLog.Calls.PRESENTATION_RESTRICTED);
			}
			// insert returns the new row's URI, or null if the provider rejects the row, and this
			// is only logged.
			Log.e("SAVEDCONTACT", String.valueOf(context.getContentResolver().insert(
					CallLog.Calls.CONTENT_URI, values)));

		}
	}

	//function to change the drawable of speaker button
	public void speakchange(int screen, Boolean flag) {
		// flag true selects the highlighted icon for speaker mode and false selects the plain one.
		// Screens 6 and 7 share the same pair. An index outside 0 to 7 leaves the icon unchanged.
		if (flag) {
			switch (screen) {
				case 0:
					ivspeaker.setImageResource(R.drawable.src0_spkrselec);
					break;
				case 1:
					ivspeaker.setImageResource(R.drawable.sound_icon_srcselec);
					break;
				case 2:
					ivspeaker.setImageResource(R.drawable.musicselec);
					break;
				case 3:
					ivspeaker.setImageResource(R.drawable.speker_srcthreeselec);
					break;
				case 4:
					ivspeaker.setImageResource(R.drawable.src3_barselec);
					break;
				case 5:
					ivspeaker.setImageResource(R.drawable.src4_speakerselec);
					break;
				case 6:
					ivspeaker.setImageResource(R.drawable.src5_speakerselec);
					break;
				case 7:
					ivspeaker.setImageResource(R.drawable.src5_speakerselec);
					break;
			}
		} else {
			switch (screen) {
				case 0:
					ivspeaker.setImageResource(R.drawable.src0_spkr);
					break;
				case 1:
					ivspeaker.setImageResource(R.drawable.sound_icon_src);
					break;
				case 2:
					ivspeaker.setImageResource(R.drawable.music_icon);
					break;
				case 3:
					ivspeaker.setImageResource(R.drawable.speker_srcthree);
					break;
				case 4:
					ivspeaker.setImageResource(R.drawable.src3_bar);
					break;
				case 5:
					ivspeaker.setImageResource(R.drawable.src4_speaker);
					break;
				case 6:
					ivspeaker.setImageResource(R.drawable.src5_speaker);
					break;
				case 7:
					ivspeaker.setImageResource(R.drawable.src5_speaker);
					break;
			}
		}
	}

	//function to show a notification with the given id
	public void scheduleNotification(Notification notification, int id) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// notify with the same id replaces any notification already shown under it. Each contact
		// therefore has at most one missed-call notification, keyed by user_id.
		notificationManager.notify(id, notification);
	}

	//function to get the notification when call is missed
	@SuppressLint("NewApi")
	private Notification getNotification(String content, int id) {
		// A tap opens the system call log through an ACTION_VIEW for the call-log content type.
		Intent calllog = new Intent();
		calllog.setAction(Intent.ACTION_VIEW);
		calllog.setType(CallLog.Calls.CONTENT_TYPE);
		// Using the contact id as the request code keeps each contact's pending intent separate.
		// FLAG_UPDATE_CURRENT refreshes an existing one in place.
		PendingIntent pIntent = PendingIntent.getActivity(this, id, calllog,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(getString(R.string.misscall));
		builder.setContentText(content);
		builder.setContentIntent(pIntent);
		builder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, small icons are drawn as a white silhouette, so a different
			// drawable is used there.
			builder.setSmallIcon(R.drawable.bt_0);
		} else {
			builder.setSmallIcon(R.drawable.redcolor);
		}
		return builder.build();
	}

	//volume up or volume down press silences the ringtone and vibration
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of either volume key are consumed, so the volume never
		// changes on this screen. Other keys go through the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.e("Side Pressed", "Dispath event power");
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			vibrate.cancel();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	//on click on reject or accept button
	@Override
	public void onClick(View v) {
		// The guard is set before the switch and cleared 700 ms later, so a second call within
		// that window does nothing. Setting answered here stops the missed-call timeout for either
		// outcome.
		if (!clicked) {
			clicked = true;
			answered = true;
			switch (v.getId()) {
				//when receive button presses
				case R.id.ivaccept:
					vibrate.cancel();
					tvincomingcall.setVisibility(View.INVISIBLE);
					if (screen == 1) {
						ImageView ivdot = (ImageView) findViewById(R.id.ivdot);
						ivdot.setVisibility(View.INVISIBLE);
					} else if (screen == 3) {
						callreceivelay.setVisibility(View.VISIBLE);
						laybtn.setVisibility(View.GONE);
					} else if (screen == 4 || screen == 5 || screen == 6 || screen == 7 || screen==0) {
						layoutendcallscreen.setVisibility(View.VISIBLE);
						layoutreceivecallscreen
								.setVisibility(View.GONE);
					}
					if (ringtone.isPlaying()) {
						ringtone.stop();
					}
					// Any leftover player is released first, then the clip starts on the earpiece
					// stream. speaker is false at this point.
					if (!audioPath.equals("")) {
						stopPlaying();
						playRecording(audioPath, false);
					}
					timer.setVisibility(View.VISIBLE);
					// The base is elapsed realtime, so decline measures the call by subtracting
					// it, and changes to the wall clock do not affect the duration.
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
					callaccept = true;
					// A talk time of 0 means no limit. Any other value is a delay in milliseconds
					// after which the call is declined for the user and logged with its duration.
					if (user.getTalktime() != 0l) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								reject.performClick();
							}
						}, user.getTalktime());
					}
					break;
				//when reject button presses
				case R.id.ivdecline:
					vibrate.cancel();
					if (ringtone.isPlaying()) {
						ringtone.stop();
					}
					// Declining before accept still logs an incoming call, with zero duration, not
					// a missed one.
					if (callaccept) {
						callaccept = false;
						timer.stop();
						// Elapsed milliseconds are split into hours, minutes and seconds. For
						// example, 3725400 ms gives h=1, m=2, s=5, and totalTime = 5 + 2*60 + 1*3600
						// = 3725 seconds.
						float time = SystemClock.elapsedRealtime() - timer.getBase();
						int h = (int) (time / 3600000);
						int m = (int) (time - h * 3600000) / 60000;
						int s = (int) (time - h * 3600000 - m * 60000) / 1000;
						int totalTime = s + m * 60 + h * 3600;
						addCallLog(CallLog.Calls.INCOMING_TYPE, totalTime);
					} else {
						addCallLog(CallLog.Calls.INCOMING_TYPE, 0f);
					}
					// The recording is stopped before finishing, so nothing keeps playing once the
					// activity is gone.
					stopPlaying();
					aisPref.put(Constants.ACTIVITYRUNNING, false);
					finish();
					break;
				default:
					break;
			}
			// After decline the activity is already finishing, so this reset matters only after
			// accept, when it re-enables the decline path.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					clicked = false;

				}
			}, 700);
		}
	}

	@Override
	public void onAttachedToWindow() {
		// These window flags let the call show over the lock screen, switch the display on and
		// keep it on for as long as the window is attached.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back does not close the call screen. It only drops the wake
		// lock and lets the display time out.
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag here covers leaving by the home key or any other path that skips
		// decline and the timeout.
		aisPref.put(Constants.ACTIVITYRUNNING, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the ring stops when the activity is covered. Vibration and any recording keep
		// going.
		if (ringtone.isPlaying()) {
			ringtone.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An unknown screen finishes in onCreate before the receiver and wake lock are set up.
		if (mReceiver != null) {
			// Set only when onCreate got past the theme check, so an early finish skips this
			// unregister.
			unregisterReceiver(mReceiver);
		}
		// However the call ended, the screen need not stay on any longer.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	//stops the ringtone and vibration when the screen is turned off
	public class ReceiverScreen extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off silences the ring like pressing power on a real incoming call. The call
			// itself keeps ringing on screen until it is resolved. The screen-on action is
			// accepted but does nothing.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (ringtone.isPlaying()) {
					ringtone.stop();
				}
				vibrate.cancel();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			}
		}
	}

	//function to play the ringtone of the user unless the phone is in silent mode
	public void playringtone() {
		AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only silent mode skips the tone. Vibrate mode falls through to play, and vibration is
		// controlled by its own preference.
		switch (amanager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				Log.i("MyApp", "Silent mode");
				break;
			default:
				ringtone.play();
				break;
		}
	}

	//function to play recorded user voice according to speaker button on or off
	public void playRecording(String audiopath, boolean flag) {
		try {
			// A fresh looping player is made each time, because stopPlaying releases the old one.
			// seekTo resumes at the position saved by the last stopPlaying, or 0 if none. A clip
			// that can't be read is not started.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(audiopath);
			if (flag) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			// Looping keeps the voice going for the whole call, until decline or the talk-time
			// limit stops it.
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The seek happens after start, so playback may begin at 0 for a moment before jumping
			// to the saved position.
			mediaPlayer.seekTo(medialength);
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	//function to stop recorded user voice
	public void stopPlaying() {
		// The position is saved only while the player is playing. An idle one is released too.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				medialength = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
			// reset and release free the native player. Setting the field to null makes a second
			// stopPlaying call a no-op.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
