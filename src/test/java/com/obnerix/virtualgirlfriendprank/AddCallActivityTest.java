/*
 * Drives AddCallActivity under Robolectric the way a user would: each test opens the form, taps
 * its rows, answers the dialogs they raise and checks view text, form fields and the values kept
 * under the Constants keys. Screens the form starts for a result are built from the captured
 * intent, clicked, and their result intent fed back with receiveResult. Stored values outlive one
 * opening of the form within a test, which several tests use to check that a reopened form
 * restores them. A test contacts provider and a generated JPEG supply the contact, gallery and
 * camera data.
 */
package com.obnerix.virtualgirlfriendprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ais.constants.Constants;
import com.arthisoft.aispromotion.AisPromotion;
import com.asipreference.AISPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddCallActivityTest extends AppTest
{
	/** Opens the custom value dialog of a list row, types the value and presses OK. */
	static void custom(Activity activity, int row, String value)
	{
		// Pressing the row's custom button raises the value dialog, which latestDialog then
		// returns.
		tap(activity, row).findViewById(R.id.btncustom).performClick();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.etcustomvalue)).setText(value);
		dialog.findViewById(R.id.btnok).performClick();
		idle(0);
		// OK must close the dialog for any value, including the empty one a test sends.
		assertFalse(dialog.isShowing());
	}

	static int imageRes(Activity activity, int id)
	{
		// Robolectric records which resource a drawable was inflated from, so icons are compared
		// by their R.drawable id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void formRestoresSavedChoicesAndMakesDefaultNumbersOnce()
	{
		// The first opening creates 81 ten-digit default numbers and shows 15 sec talk time and no
		// repeat.
		ActivityController<AddCallActivity> first = openForm();
		ArrayList<?> numbers = (ArrayList<?>) pref().get(Constants.CONTACTPHONE, ArrayList.class);
		assertEquals(81, numbers.size());
		assertTrue(((String) numbers.get(80)).matches("\\d{10}"));
		assertEquals("15 sec", text(first.get(), R.id.tvtalktime));
		assertEquals("0 times, 0 min", text(first.get(), R.id.tvrepeat));
		// Destroying the first form lets the second opening start afresh while the stored values
		// remain.
		first.pause().stop().destroy();

		pref().put(Constants.VIBRATE, true);
		pref().put(Constants.PRIVATE, true);
		pref().put(Constants.TALKINGTIME, 45);
		pref().put(Constants.REPEAT, 5);
		pref().put(Constants.REPEATCOUNT, 3);
		pref().put(Constants.RINGTONE, Settings.System.DEFAULT_RINGTONE_URI.toString());
		AddCallActivity form = openForm().get();
		// Equal to the first list, so the numbers are read back, not made again.
		assertEquals(numbers, form.defaultno);
		assertEquals("On", text(form, R.id.tvvibrate));
		assertEquals("On", text(form, R.id.tvprivate));
		// With private on, the name field is disabled.
		assertFalse(form.findViewById(R.id.etname).isEnabled());
		assertEquals("45 sec", text(form, R.id.tvtalktime));
		assertEquals("3 times, 5 min", text(form, R.id.tvrepeat));
		// The stored ringtone URI is restored as the form's path and its title is shown.
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI.toString(), form.ringtonepath);
		assertFalse(text(form, R.id.tvringtonename).isEmpty());
	}

	@Test
	public void privateAndVibrateTogglesFlipAndAreKept()
	{
		AddCallActivity form = openForm().get();
		// Each tap on the private row flips it; on disables both name and number fields and is
		// written to preferences at once.
		tap(form, R.id.llprivatenumbertoggle);
		assertEquals("On", text(form, R.id.tvprivate));
		assertEquals(R.drawable.privatenumberon, imageRes(form, R.id.ivprivate));
		assertFalse(form.findViewById(R.id.etname).isEnabled());
		assertFalse(form.findViewById(R.id.etnumber).isEnabled());
		assertEquals(true, pref().get(Constants.PRIVATE, Boolean.class));
		tap(form, R.id.llprivatenumbertoggle);
		assertEquals("Off", text(form, R.id.tvprivate));
		assertTrue(form.findViewById(R.id.etnumber).isEnabled());
		assertEquals(false, pref().get(Constants.PRIVATE, Boolean.class));

		tap(form, R.id.llvibratetoogle);
		assertEquals("On", text(form, R.id.tvvibrate));
		assertEquals(R.drawable.vibrateon, imageRes(form, R.id.ivvibrate));
		assertEquals(true, pref().get(Constants.VIBRATE, Boolean.class));
	}

	@Test
	public void talkTimeFromListOrCustomSeconds()
	{
		AddCallActivity form = openForm().get();
		// The second talk-time entry is 30 sec, kept in milliseconds as 30 × 1000 = 30000.
		pick(tap(form, R.id.lltalktime), 1);
		assertEquals("30 sec", text(form, R.id.tvtalktime));
		assertEquals(30, pref().get(Constants.TALKINGTIME, Integer.class));
		assertEquals(30000, form.talktimeduration);

		// An empty custom value changes nothing.
		custom(form, R.id.lltalktime, "");
		assertEquals("30 sec", text(form, R.id.tvtalktime));
		assertEquals(30, pref().get(Constants.TALKINGTIME, Integer.class));

		custom(form, R.id.lltalktime, "20");
		assertEquals("20 sec", text(form, R.id.tvtalktime));
		assertEquals(20, pref().get(Constants.TALKINGTIME, Integer.class));
		assertEquals(20000, form.talktimeduration);

		// 3,000,000 s is 3,000,000,000 ms, past the int limit of 2,147,483,647, so the duration
		// only matches if computed as a long; the last line checks the same value after reopening.
		custom(form, R.id.lltalktime, "3000000");
		assertEquals("3000000 sec", text(form, R.id.tvtalktime));
		assertEquals(3000000000L, form.talktimeduration);
		assertEquals(3000000000L, openForm().get().talktimeduration);
	}

	@Test
	public void repeatIntervalThenCount()
	{
		AddCallActivity form = openForm().get();
		// Picking an interval opens a second list for the count: the third interval entry is 5
		// min, the second count entry 2 times.
		pick(tap(form, R.id.llrepeat), 2);
		pick(latestDialog(), 1);
		assertEquals("2 times, 5 min", text(form, R.id.tvrepeat));
		assertEquals(5, pref().get(Constants.REPEAT, Integer.class));
		assertEquals(2, pref().get(Constants.REPEATCOUNT, Integer.class));

		custom(form, R.id.llrepeat, "7");
		pick(latestDialog(), 2);
		assertEquals("3 times, 7 min", text(form, R.id.tvrepeat));
		assertEquals(7, pref().get(Constants.REPEAT, Integer.class));
		// 7 min × 60,000 = 420000 ms.
		assertEquals(420000, form.repeattimerduration);
		assertEquals(3, form.repeatcount);

		custom(form, R.id.llrepeat, "40000");
		pick(latestDialog(), 1);
		assertEquals("2 times, 40000 min", text(form, R.id.tvrepeat));
		assertEquals(40000, pref().get(Constants.REPEAT, Integer.class));
		// 40000 min × 60,000 = 2,400,000,000 ms, again beyond int.
		assertEquals(2400000000L, form.repeattimerduration);
		custom(form, R.id.llrepeat, "40000");
		// Cancelling the count list after a custom interval leaves the shown text unchanged;
		// reopening still gives the 40000-minute interval.
		latestDialog().cancel();
		assertEquals("2 times, 40000 min", text(form, R.id.tvrepeat));
		assertEquals(2400000000L, openForm().get().repeattimerduration);
	}

	@Test
	public void oneCallTypeAtATime()
	{
		AddCallActivity form = openForm().get();
		// Incoming is the default type; the three radios act as one group, giving calltype 1, 2 or
		// 3.
		assertTrue(form.radioincomingcall.isChecked());
		tap(form, R.id.lloutgoingcall);
		assertTrue(form.radiooutgoingcall.isChecked());
		assertFalse(form.radioincomingcall.isChecked());
		assertEquals(2, form.calltype);
		tap(form, R.id.llmisscall);
		assertTrue(form.radiomisscall.isChecked());
		assertFalse(form.radiooutgoingcall.isChecked());
		// Only the missed-call type shows the message notification row; hiding uses INVISIBLE, so
		// the row keeps its space.
		assertEquals(View.VISIBLE, form.findViewById(R.id.llmessagenotification).getVisibility());
		assertEquals(3, form.calltype);
		// Clicking the radio itself has the same effect as tapping its row.
		form.radioincomingcall.performClick();
		assertFalse(form.radiomisscall.isChecked());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.llmessagenotification).getVisibility());
		assertEquals(1, form.calltype);
	}

	@Test
	public void callScreenStyleIsPickedFromEightPreviews()
	{
		AddCallActivity form = openForm().get();
		tap(form, R.id.llselectphone);
		// The picker screen is built from the form's own request intent, so it sees the same
		// extras.
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		CallingScreenActivity styles = Robolectric.buildActivity(CallingScreenActivity.class, request.intent).setup().get();
		GridView grid = styles.findViewById(R.id.gridviewselectphone);
		assertEquals(8, grid.getAdapter().getCount());
		// Fourth preview cell, bound directly through the adapter to read its caption.
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("Samsung 2.2", ((TextView) cell.findViewById(R.id.tvgridname)).getText().toString());
		grid.performItemClick(cell, 3, 3);
		// A click on a cell ends the picker with a result.
		assertTrue(styles.isFinishing());
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(styles).getResultIntent());
		assertEquals("Samsung 2.2", text(form, R.id.tvmodelname));
		// The chosen screen is stored as its grid position.
		assertEquals(3, form.screen);
	}

	@Test
	public void defaultContactFillsNameNumberAndPhotoAndTurnsPrivateOff()
	{
		// Private is set on first so the test can see that choosing a default contact turns it
		// off.
		pref().put(Constants.PRIVATE, true);
		AddCallActivity form = openForm().get();
		tap(form, R.id.ivroundedimageview).findViewById(R.id.tvdialogdefault).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, request.intent).setup().get();
		GridView grid = contacts.findViewById(R.id.gridViewContact);
		assertTrue(grid.getAdapter().getCount() > 1);
		// Second default contact: its number comes from defaultno at the same position 1.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("Bella", text(form, R.id.etname));
		assertEquals(form.defaultno.get(1), text(form, R.id.etnumber));
		assertNotNull(form.bitmapcontact);
		// The view draws the very bitmap the form keeps.
		assertSame(form.bitmapcontact, ((BitmapDrawable) form.ivroundimageview.getDrawable()).getBitmap());
		assertEquals("Off", text(form, R.id.tvprivate));
		assertTrue(form.findViewById(R.id.etname).isEnabled());
	}

	@Test
	public void replacingTypedNumberWithDefaultContactAsksFirst()
	{
		// A typed number makes the default-contact choice ask before leaving the form.
		AddCallActivity form = openForm().get();
		((EditText) form.findViewById(R.id.etnumber)).setText("12345");
		tap(form, R.id.ivroundedimageview).findViewById(R.id.tvdialogdefault).performClick();
		// Nothing is started until the question is answered.
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		android.app.AlertDialog ask = (android.app.AlertDialog) latestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Confirming opens the default contact grid.
		assertEquals(ContactActivity.class.getName(), shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void phoneContactGalleryAndCameraSetTheCaller() throws Exception
	{
		// A real, decodable JPEG file serves as the photo for the contact, gallery and camera
		// steps.
		File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
		// Set before the provider is queried, since its query reads this static field.
		PhoneContacts.photo = Uri.fromFile(photo).toString();
		// Registers the test provider under the contacts authority, so the form's contact queries
		// reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
		pref().put(Constants.PRIVATE, true);
		AddCallActivity form = openForm().get();

		tap(form, R.id.ivroundedimageview).findViewById(R.id.tvdialogcontact).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The contact URI ends in 7, the id the provider's row and its selection check use.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Mia", text(form, R.id.etname));
		assertEquals("5550107", text(form, R.id.etnumber));
		assertNotNull(form.bitmapcontact);
		assertEquals("Off", text(form, R.id.tvprivate));

		// Private and photo are reset so the gallery step has to set them again.
		pref().put(Constants.PRIVATE, true);
		form.privatenumber = true;
		form.bitmapcontact = null;
		tap(form, R.id.ivroundedimageview).findViewById(R.id.tvdialoggallery).performClick();
		request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertNotNull(form.bitmapcontact);
		assertEquals(false, pref().get(Constants.PRIVATE, Boolean.class));

		form.bitmapcontact = null;
		tap(form, R.id.ivroundedimageview).findViewById(R.id.tvdialogcamera).performClick();
		request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The camera request names an output URI; writing the photo there and returning with null
		// data acts as the camera.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = form.getContentResolver().openOutputStream(output))
		{
			out.write(Files.readAllBytes(photo.toPath()));
		}
		// With null data, the form must read the photo from the output URI it gave.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertNotNull(form.bitmapcontact);
		assertSame(form.bitmapcontact, ((BitmapDrawable) form.ivroundimageview.getDrawable()).getBitmap());
	}

	static File jpeg(File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// A 40×40 blank bitmap compressed at quality 90.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The phone's contacts provider: one contact with a number and a photo. */
	public static class PhoneContacts extends ContentProvider
	{
		/**
		 * Static because Robolectric creates the provider itself; tests set it before use.
		 */
		static String photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Phone-number queries are told apart by URI prefix; the selection must be exactly the
			// contact id clause for 7.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
			{
				assertEquals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7", selection);
				MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
				phones.addRow(new Object[]{"5550107"});
				return phones;
			}
			// Any other query gets the single contact row with id 7, a phone number flag of 1 and
			// the photo URI.
			MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI});
			contact.addRow(new Object[]{"7", "1", "Mia", photo});
			return contact;
		}

		@Override
		public boolean onCreate()
		{
			// True tells the framework the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void pickedRingtoneTitleShownAndUriSaved()
	{
		AddCallActivity form = openForm().get();
		tap(form, R.id.llringtone);
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// The form opens the system ringtone picker.
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
		Uri picked = Settings.System.DEFAULT_NOTIFICATION_URI;
		// The picked URI comes back under EXTRA_RINGTONE_PICKED_URI, as the real picker returns
		// it.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), pref().get(Constants.RINGTONE, String.class));
		assertEquals(picked.toString(), form.ringtonepath);
		// The shown name is the title RingtoneManager gives for that URI.
		assertEquals(RingtoneManager.getRingtone(form, picked).getTitle(form), text(form, R.id.tvringtonename));
	}

	/** Starts recording a clip of the given name from the voice row; returns the recording dialog. */
	static Dialog record(AddCallActivity form, String clip)
	{
		tap(form, R.id.llrecorder).findViewById(R.id.btnvoice).performClick();
		Dialog name = latestDialog();
		((EditText) name.findViewById(R.id.etcustomvalue)).setText(clip);
		name.findViewById(R.id.btnok).performClick();
		return latestDialog();
	}

	@Test
	public void voiceClipRecordedPlayedChosenAndDeleted() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		AddCallActivity form = openForm().get();
		Dialog recording = record(form, "hello");
		// The clip path is set as soon as recording starts, inside the form's file directory.
		File clip = new File(form.file, "hello.mp3");
		assertEquals(clip.getAbsolutePath(), form.audiopath);
		// The test makes the file itself so its later deletion can be checked.
		assertTrue(clip.createNewFile());
		// OK ends recording and opens the clip list.
		recording.findViewById(R.id.btnok).performClick();

		Dialog clips = latestDialog();
		ListView list = clips.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hello.mp3", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// Selecting a row plays the clip.
		list.performItemClick(null, 0, 0);
		assertTrue(form.mediaPlayer.isPlaying());
		clips.findViewById(R.id.btndone).performClick();
		// Done marks the voice row as recorded and keeps the selected path.
		assertEquals(R.drawable.record_done, imageRes(form, R.id.ivvoice));
		assertEquals(clip.getAbsolutePath(), form.audiopath);

		// Cancel during recording drops the choice: plain icon, empty path.
		record(form, "bye").findViewById(R.id.btncancel).performClick();
		idle(0);
		assertEquals(R.drawable.voice, imageRes(form, R.id.ivvoice));
		assertEquals("", form.audiopath);
		record(form, "bye").findViewById(R.id.btnok).performClick();
		clips = latestDialog();
		list = clips.findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		// With hello first and bye second, row 0 is selected and row 1, bye, is deleted after
		// confirming; hello stays chosen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		clips.findViewById(R.id.btndone).performClick();
		assertEquals(clip.getAbsolutePath(), form.audiopath);
		// Only hello's database row remains.
		assertEquals(1, form.database.getaudiorecord().size());

		clips = tap(form, R.id.llrecorder);
		list = clips.findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		// Closing the list with its close icon discards the selection, unlike Done.
		clips.findViewById(R.id.ivcloselist).performClick();
		idle(0);
		assertEquals(R.drawable.voice, imageRes(form, R.id.ivvoice));
		assertEquals("", form.audiopath);

		clips = tap(form, R.id.llrecorder);
		list = clips.findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		// Deleting the selected clip clears the path and removes its row, its file and its
		// database record.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("", form.audiopath);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(clip.exists());
		assertTrue(form.database.getaudiorecord().isEmpty());

		// a clip whose file can't be read is still chosen, and nothing plays
		unreadableClip("/clips/gone.mp3");
		// Added straight to the database, with no readable file behind it.
		form.database.insertAudio("gone.mp3", "/clips/gone.mp3");
		list = tap(form, R.id.llrecorder).findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		assertEquals("/clips/gone.mp3", form.audiopath);
	}

	@Test
	public void shareCarriesTheStoreLink()
	{
		AddCallActivity form = openForm().get();
		shadowOf(form).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// By default the link is the first store's details page.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/details?id=com.obnerix.virtualgirlfriendprank"));
		// Another store setting switches the link; the static field is reset in finally so later
		// tests see the default.
		AisPromotion.myStore = "3";
		try
		{
			shadowOf(form).clickMenuItem(R.id.share);
			share = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("amazon.com/gp/mas/dl/android?p=com.obnerix.virtualgirlfriendprank"));
		}
		finally
		{
			AisPromotion.myStore = "1";
		}
	}

	@Test
	public void backAsksToDiscard()
	{
		AddCallActivity form = openForm().get();
		form.onBackPressed();
		AlertDialog ask = (AlertDialog) latestDialog();
		// Negative keeps the form open; positive closes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(form.isFinishing());
		form.onBackPressed();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(form.isFinishing());
	}
}
