// Stand-in for the maker's base activity library (not served by any registry): an
// AppCompatActivity that hands runtime permission results to PermissionUtils.
package com.arthisoftlib;

import android.support.v7.app.AppCompatActivity;

import com.aispermission.PermissionUtils;

public class ArthisoftActivity extends AppCompatActivity
{
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
	}
}
