// Stand-in for the maker's ad and promotion Application (no ad network here): it shows no ad,
// hands back presses straight to the listener and opens the store and Facebook pages with
// ACTION_VIEW. Its onCreate initialises ImageLoader for the whole app.
package com.ais.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AdApplication extends Application
{
	public interface OnAppBackPressedListener
	{
		void onAppBackPressed();
	}

	public boolean isAisPromotionLoaded;

	@Override
	public void onCreate()
	{
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void loadAisPromotion(Context context)
	{
		isAisPromotionLoaded = true;
	}

	public void showHomeScreenAd(Context context)
	{
	}

	public void setAdToLayout(LinearLayout layout, Context context)
	{
	}

	public void loadInterstitial(Context context)
	{
	}

	public void onBackPressed(Context context, OnAppBackPressedListener listener)
	{
		listener.onAppBackPressed();
	}

	public void rateApp(Context context)
	{
		open(context, "market://details?id=" + context.getPackageName());
	}

	public void showMoreApps(Context context)
	{
		open(context, "market://search?q=pub:Obnerix");
	}

	public void likeOnFacebook(Context context)
	{
		open(context, "https://www.facebook.com/");
	}

	void open(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
