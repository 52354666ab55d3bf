/*
 * Text view that loads MyriadPro-Regular_0.otf from assets for each instance created from a
 * layout.
 */
package com.obnerix.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's MyriadPro font.
 */
public class TypefaceTextView extends TextView
{
	public TypefaceTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Skipped in the layout editor preview.
		if (!isInEditMode())
		{
			setTypeface(Typeface.createFromAsset(context.getAssets(), "MyriadPro-Regular_0.otf"));
		}
	}
}
