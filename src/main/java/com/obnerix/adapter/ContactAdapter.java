/*
 * Feeds a grid of asset pictures, each cell showing a caption and the image loaded through the
 * shared ImageLoader. The public constructor reads from contactimages and derives captions from
 * file names; subclasses pass their own folder and captions through the package-private one.
 */
package com.obnerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.constants.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnerix.virtualgirlfriendprank.R;

/**
 * Grid of the bundled contact pictures in assets/contactimages, each named after its file.
 */
public class ContactAdapter extends BaseAdapter
{
	Context context;
	String folder;
	String[] images, names;

	public ContactAdapter(Context context, String[] images)
	{
		// Filling the names after delegating works because the field and this array are the same
		// object.
		this(context, "contactimages", images, new String[images.length]);
		for (int i = 0; i < images.length; i++)
		{
			// Every ".jpg" in the name is removed, so "rose.jpg" is shown as "rose".
			names[i] = images[i].replace(".jpg", "");
		}
	}

	ContactAdapter(Context context, String folder, String[] images, String[] names)
	{
		this.context = context;
		this.folder = folder;
		this.images = images;
		this.names = names;
	}

	@Override
	public int getCount()
	{
		return images.length;
	}

	@Override
	public Object getItem(int position)
	{
		return images[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvgridname)).setText(names[position]);
		ImageLoader.getInstance().displayImage("assets://" + folder + "/" + images[position], (ImageView) convertView.findViewById(R.id.ivgridimage), Constants.options);
		return convertView;
	}
}
