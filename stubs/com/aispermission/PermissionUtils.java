// Stand-in for the maker's permission library (not served by any registry). Each request code
// names the Android permissions its callers need; granted ones answer at once, others are asked
// for and answered from the activity's permission result (see ArthisoftActivity).
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public class PermissionUtils
{
	public interface OnRequestedPermissionListener
	{
		void onPermissionResult(int responsePermission, boolean isPermissionGranted);
	}

	static final SparseArray<OnRequestedPermissionListener> pending = new SparseArray<>();

	static String[] permissions(int code)
	{
		switch (code)
		{
			case 4:
				return new String[]{Manifest.permission.READ_CONTACTS};
			case 9:
				return new String[]{Manifest.permission.RECORD_AUDIO};
			case 12:
			case 13:
				return new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
			case 24:
				return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
			default:
				throw new IllegalArgumentException("unknown permission code " + code);
		}
	}

	public static boolean checkPermission(int code, Context context)
	{
		for (String permission : permissions(code))
		{
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}

	public static void requestPermission(Activity activity, int code, OnRequestedPermissionListener listener)
	{
		if (checkPermission(code, activity))
		{
			listener.onPermissionResult(code, true);
		}
		else
		{
			pending.put(code, listener);
			ActivityCompat.requestPermissions(activity, permissions(code), code);
		}
	}

	public static void onRequestPermissionsResult(int code, int[] grantResults)
	{
		OnRequestedPermissionListener listener = pending.get(code);
		if (listener == null)
		{
			return;
		}
		pending.remove(code);
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
		{
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		listener.onPermissionResult(code, granted);
	}
}
