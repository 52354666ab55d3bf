/*
 * Lets the user pick a contact picture from the contactimages asset folder and returns it as the
 * activity result. The result carries the asset path, a name taken from the file name, and the
 * position. An ad is attached to the layout on each resume, and the home button acts like back.
 */
package com.obnerix.virtualgirlfriendprank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ais.application.AdApplication;
import com.ais.constants.Constants;
import com.obnerix.adapter.ContactAdapter;

import java.io.IOException;

public class ContactActivity extends AppCompatActivity
{
	Context context;
	GridView gridView;
	ContactAdapter gridAdapter;
	String[] images;
	AdApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_activity);
		context=this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		app = (AdApplication) getApplication();
		if (!app.isAisPromotionLoaded)
		{
			app.loadAisPromotion(this);
		}
		try
		{
			images=getAssets().list("contactimages");
		}
		catch (IOException e)
		{	
			// On failure images stays null, and the adapter and the click handler both receive
			// that null array.
			e.printStackTrace();
		}
		gridView=(GridView)findViewById(R.id.gridViewContact);
		gridAdapter=new ContactAdapter(this,images);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Intent intent = new Intent();
				intent.putExtra(Constants.CONTACTIMAGE,"assets://contactimages/"+images[position]);
				// The display name is the file name with ".jpg" removed. For example, rose.jpg
				// gives rose; other extensions are kept in the name.
				intent.putExtra(Constants.CONTACTNAME,images[position].replace(".jpg",""));
				intent.putExtra(Constants.POS,position);
				setResult(RESULT_OK,intent);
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
		return true;
	}
}
