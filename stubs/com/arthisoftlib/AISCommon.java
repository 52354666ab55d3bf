// Stand-in for the maker's common helper library (not served by any registry): screen size,
// and the gallery and camera pickers, whose results come back to the activity's
// onActivityResult under the given request code.
package com.arthisoftlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import java.io.File;

public class AISCommon
{
	Activity activity;
	Uri cameraUri;

	public AISCommon(Activity activity)
	{
		this.activity = activity;
	}

	/** {width, height} of the display in pixels. */
	public int[] getScreenSizeInPixels()
	{
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	public void getImageFromGallery(int requestCode)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** The camera writes its picture to a new cache file, shared through the app's FileProvider. */
	public void getImageFromCamera(int requestCode)
	{
		File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	public Uri getContentUriForCamera()
	{
		return cameraUri;
	}
}
