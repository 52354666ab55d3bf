/*
 * Binds each stored scheduled call to a schedule_item row with its photo, name, number and when it
 * is due, recycling rows the list hands back.
 */
package com.obnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.constants.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnerix.backend.User;
import com.obnerix.virtualgirlfriendprank.R;

import java.util.ArrayList;

/**
 * Rows of the scheduled calls: photo, name, number and the stored date and time.
 */
public class ScheduleAdapter extends ArrayAdapter<User>
{
	public ScheduleAdapter(Context context, ArrayList<User> list)
	{
		super(context, R.layout.schedule_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_item, parent, false);
		}
		// Date and time stay as the stored text and are joined with one space.
		User user = getItem(position);
		((TextView) convertView.findViewById(R.id.tvschedulename)).setText(user.getname());
		((TextView) convertView.findViewById(R.id.tvschedulecontact)).setText(user.getcontact());
		((TextView) convertView.findViewById(R.id.tvscheduletime)).setText(user.getdate() + " " + user.gettime());
		ImageView image = (ImageView) convertView.findViewById(R.id.ivscheduleimage);
		// Both branches set the image, so a recycled row never keeps the photo of the call it
		// showed before; an empty path selects the bundled default picture.
		if (user.getimgpath().equals(""))
		{
			image.setImageResource(R.drawable.defaultimage);
		}
		else
		{
			ImageLoader.getInstance().displayImage("file://" + user.getimgpath(), image, Constants.options);
		}
		return convertView;
	}
}
