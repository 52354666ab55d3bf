// Stand-in for the maker's preference library (not served by any registry): typed values kept
// in SharedPreferences, so they survive a restart. A list of strings is kept as a JSON array.
package com.asipreference;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AISPreference
{
	final SharedPreferences preferences;

	AISPreference(Context context)
	{
		preferences = context.getSharedPreferences("aispreference", Context.MODE_PRIVATE);
	}

	public static AISPreference getInstance(Context context)
	{
		return new AISPreference(context);
	}

	/** The stored value, or null while the key is unset. */
	public Object get(String key, Class<?> type)
	{
		if (!preferences.contains(key))
		{
			return null;
		}
		if (type == Boolean.class)
		{
			return preferences.getBoolean(key, false);
		}
		if (type == Integer.class)
		{
			return preferences.getInt(key, 0);
		}
		if (type == ArrayList.class)
		{
			ArrayList<String> list = new ArrayList<>();
			try
			{
				JSONArray array = new JSONArray(preferences.getString(key, "[]"));
				for (int i = 0; i < array.length(); i++)
				{
					list.add(array.getString(i));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return list;
		}
		return preferences.getString(key, null);
	}

	public void put(String key, Object value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof List)
		{
			editor.putString(key, new JSONArray((List<?>) value).toString());
		}
		else
		{
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}
}
