/*
 * Shows a grid of call-screen styles listed from an asset folder, and returns the chosen style to
 * the caller. The style's position and label go back as the activity result, and the activity
 * finishes. An ad is attached to the layout on each resume, and the home button acts like back.
 */
package com.obnerix.virtualgirlfriendprank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ais.application.AdApplication;
import com.ais.constants.Constants;
import com.arthisoftlib.ArthisoftActivity;
import com.obnerix.adapter.SelectPhoneAdapter;
import com.obnerix.backend.DBHelper;

import java.io.IOException;

public class CallingScreenActivity extends ArthisoftActivity
{
	Context context;
	GridView gridView;
	SelectPhoneAdapter adapter;
	DBHelper database;
	AdApplication app;
	String[] images;
	/**
	 * Labels parallel the asset list by position: the item at grid position p returns name[p], so
	 * the grid must not show more items than these eight entries.
	 */
	String name[]={"Samsung S6","Samsung Note 4","Android Lollipop","Samsung 2.2","Sony L36H","HTC One-X","Android 4.0","HTC One",};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling_screen);
		context=this;
		app = (AdApplication) getApplication();
		if (!app.isAisPromotionLoaded)
		{
			app.loadAisPromotion(this);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		database=new DBHelper(context);
		
		gridView=(GridView)findViewById(R.id.gridviewselectphone);
		try 
		{
			images=getAssets().list(getString(R.string.callscreen));
			adapter=new SelectPhoneAdapter(context,images,name);
		}
		catch (IOException e) 
		{
			// If the asset folder can't be listed, adapter stays null and the grid is set with no
			// adapter, so it shows nothing.
			e.printStackTrace();
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id)
			{
				Intent i=new Intent();
				// The grid position itself is the screen id the caller stores. For example,
				// tapping the third cell returns SCREEN 2 and name[2].
				i.putExtra(Constants.SCREEN,position);
				i.putExtra(Constants.NAME, name[position]);
				setResult(RESULT_OK,i);
				finish();
			}
		});
		
		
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
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
			}
			break;
			default:
			{
				Log.e("DELETEDATA","WRONG ID");
			}
		}
		// Returns true for every item, including ids it does not handle, which it only logs.
		return true;
	}
}
