/*
 * Shows each recorded clip as one text row holding its name.
 */
package com.obnerix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnerix.backend.AudioList;
import com.obnerix.virtualgirlfriendprank.R;

import java.util.ArrayList;

/**
 * List of the recorded voice clips by name.
 */
public class AudioAdapter extends ArrayAdapter<AudioList>
{
	public AudioAdapter(Context context, ArrayList<AudioList> list)
	{
		super(context, R.layout.list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The superclass builds or recycles the row and fills it from toString; the name then
		// replaces that text, so list_item must be a lone TextView for this cast.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getAudioname());
		return view;
	}
}
