/*
 * Home screen with two buttons. One opens AddCallActivity, and the other opens a settings dialog
 * with rate, more-apps and like actions. A home-screen ad is shown on create and shown once more
 * on the first resume after a call has been started. Back goes through the application's back
 * handler, which may show an exit confirmation. Clicks are debounced by a shared flag that a
 * delayed handler clears.
 */
package com.obnerix.virtualgirlfriendprank;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ais.application.AdApplication;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.obnerix.custom.TypefaceTextView;

public class MainActivity extends ArthisoftActivity implements View.OnClickListener
{
	Button btnMakeCall,btnSettings;
	ImageView splashback;
	Context context;
	AdApplication app;
	int[] size;
	String[] imgname={"narendramodi.jpg","donaldtrump.jpg","obama.jpg"};
	/**
	 * Debounce flag: set on the first click and cleared 700 ms later, so taps in that window are
	 * ignored.
	 */
	boolean clicked=false;
	/**
	 * Set one second after AddCallActivity is launched and consumed by the next onResume, so
	 * returning from that screen shows the home ad once.
	 */
	boolean isNeedToShowHomeAd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (AdApplication) getApplication();
		context=this;
		if (!app.isAisPromotionLoaded)
		{
			app.loadAisPromotion(this);
		}
		app.showHomeScreenAd(context);
		getSupportActionBar().hide();

		// Screen size in pixels; settingDialog takes the dialog width from size[0].
		size=new AISCommon(this).getScreenSizeInPixels();

		btnMakeCall=(Button)findViewById(R.id.btnMakeCall);
		btnSettings=(Button)findViewById(R.id.btnSetting);

		btnSettings.setOnClickListener(this);
		btnMakeCall.setOnClickListener(this);
		splashback=(ImageView)findViewById(R.id.ivsplashback);
		Typeface tf=Typeface.createFromAsset(getAssets(),"MyriadPro-Regular_0.otf");
		btnMakeCall.setTypeface(tf);
		btnSettings.setTypeface(tf);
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
		if (isNeedToShowHomeAd)
		{
			app.showHomeScreenAd(context);
			isNeedToShowHomeAd=false;
		}
	}


	@Override
	public void onClick(View v)
	{
		if (!clicked)
		{
			clicked=true;
			switch (v.getId())
			{
				case R.id.btnMakeCall:
				{
					startActivity(new Intent(MainActivity.this,AddCallActivity.class));
					// The one-second delay keeps the flag from being consumed by a resume that
					// happens before the new activity covers this one.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							isNeedToShowHomeAd = true;
						}
					},1000);
				}
				break;
				case R.id.btnSetting:
				{
					settingDialog();
				}
				break;
				default:
				{
					Log.e("MainActivity","WRONG ID INSERT");
				}
			}
			// The reset runs for every button, including unknown ids, so the flag can never stay
			// stuck at true.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					clicked = false;
				}
			}, 700);
		}
	}


	@Override
	public void onBackPressed()
	{
		// The exit dialog appears only when the application's back handler calls this listener
		// back.
		app.onBackPressed(context, new AdApplication.OnAppBackPressedListener() {
			@Override
			public void onAppBackPressed()
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.exit_message)
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	public void settingDialog()
	{
		final Dialog dialog=new Dialog(context);
 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		dialog.setContentView(R.layout.dialogsettings);
 		dialog.setCancelable(true);
 		dialog.setCanceledOnTouchOutside(true);
 		ImageView ivsettingclose=(ImageView)dialog.findViewById(R.id.ivsettingclose);
 		TypefaceTextView rateapp=(TypefaceTextView)dialog.findViewById(R.id.tvdialograteapp);
  		TypefaceTextView moreapp=(TypefaceTextView)dialog.findViewById(R.id.tvdialogmoreapp);
 		TypefaceTextView likeapp=(TypefaceTextView)dialog.findViewById(R.id.tvdialoglikeapp);

 		rateapp.setOnClickListener(new View.OnClickListener()
 		{
			@Override
			public void onClick(View v)
			{
				app.rateApp(context);
				dialog.dismiss();
			}
		});

 		moreapp.setOnClickListener(new View.OnClickListener()
 		{
			@Override
			public void onClick(View v)
			{
				app.showMoreApps(context);
				dialog.dismiss();
			}
		});

 		likeapp.setOnClickListener(new View.OnClickListener()
 		{
			@Override
			public void onClick(View v)
			{
				app.likeOnFacebook(context);
				dialog.dismiss();
			}
		});

 		ivsettingclose.setOnClickListener(new View.OnClickListener()
 		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

 		WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
 		lp.copyFrom(dialog.getWindow().getAttributes());
 		// The dialog takes five sixths of the screen width. For example, 1080 px minus 1080/6 =
 		// 180 gives 900 px; the height wraps its content.
 		lp.width=size[0]-(size[0]/6);
 		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;

 		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
 		{
			@Override
			public void onCancel(DialogInterface dialog)
			{

			}
		});
 		// The transparent background and the width are applied to the window after show(), once
 		// the dialog's window is displayed.
 		dialog.show();
 		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
 		dialog.getWindow().setAttributes(lp);
 	}

}
