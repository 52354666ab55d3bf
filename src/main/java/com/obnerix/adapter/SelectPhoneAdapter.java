package com.obnerix.adapter;

import android.content.Context;

import com.obnerix.virtualgirlfriendprank.R;

/**
 * Grid of the call screen previews, from the asset folder named by R.string.callscreen, with
 * their display names.
 */
public class SelectPhoneAdapter extends ContactAdapter
{
	public SelectPhoneAdapter(Context context, String[] images, String[] names)
	{
		super(context, context.getString(R.string.callscreen), images, names);
	}
}
