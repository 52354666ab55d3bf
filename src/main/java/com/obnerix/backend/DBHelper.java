/*
 * Keeps three tables in one SQLite database opened on demand by SQLiteOpenHelper: the scheduled
 * calls, the alarm request codes tied to each call, and the recorded voice clips. Each read turns
 * cursor rows into User, NotifyList or AudioList objects ordered by id and closes the cursor
 * before returning. Alarm rows refer to calls only by userid, so removing a call and removing its
 * alarms are two separate calls, deleteUserDetail and deleteNotifyId.
 */
package com.obnerix.backend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of the scheduled calls (UserDetail), their alarms (Notification) and the recorded
 * voice clips (AudioRecord).
 */
public class DBHelper extends SQLiteOpenHelper
{
	public DBHelper(Context context)
	{
		// Version 1 of fakecall.db; onUpgrade runs only when this number is raised above the one
		// stored on the device.
		super(context, "fakecall.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// insertContact writes every column here, but user() reads back only id, name, contact,
		// imgpath, time, date, talktime, audiopath and ringtonepath.
		db.execSQL("CREATE TABLE UserDetail (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, contact TEXT, imgpath TEXT, timer INTEGER, "
				+ "time TEXT, date TEXT, screen INTEGER, talktime INTEGER, audiopath TEXT, ringtonepath TEXT, calltype INTEGER)");
		db.execSQL("CREATE TABLE Notification (id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, notify INTEGER)");
		db.execSQL("CREATE TABLE AudioRecord (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * The column names are those of UserDetail, so the table argument must name a table with the
	 * same columns.
	 */
	public void insertContact(String table, String name, String contact, String imgpath, long timer, String time, String date, int screen, long talktime,
			String audiopath, String ringtonepath, int calltype)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("contact", contact);
		values.put("imgpath", imgpath);
		values.put("timer", timer);
		values.put("time", time);
		values.put("date", date);
		values.put("screen", screen);
		values.put("talktime", talktime);
		values.put("audiopath", audiopath);
		values.put("ringtonepath", ringtonepath);
		values.put("calltype", calltype);
		getWritableDatabase().insert(table, null, values);
	}

	/** Every stored call, oldest first. */
	public ArrayList<User> getContactDetails()
	{
		ArrayList<User> users = new ArrayList<>();
		Cursor c = getReadableDatabase().query("UserDetail", null, null, null, null, null, "id");
		while (c.moveToNext())
		{
			users.add(user(c));
		}
		c.close();
		return users;
	}

	public User getContactDetails(int id)
	{
		Cursor c = getReadableDatabase().query("UserDetail", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		// Null when no row has that id.
		User user = c.moveToFirst() ? user(c) : null;
		c.close();
		return user;
	}

	/**
	 * The cursor must already sit on a row; columns are looked up by name, and
	 * getColumnIndexOrThrow throws if the query left one out.
	 */
	User user(Cursor c)
	{
		return new User(c.getLong(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("contact")),
				c.getString(c.getColumnIndexOrThrow("imgpath")), c.getString(c.getColumnIndexOrThrow("time")), c.getString(c.getColumnIndexOrThrow("date")),
				c.getLong(c.getColumnIndexOrThrow("talktime")), c.getString(c.getColumnIndexOrThrow("audiopath")), c.getString(c.getColumnIndexOrThrow("ringtonepath")));
	}

	public void deleteUserDetail(int id)
	{
		getWritableDatabase().delete("UserDetail", "id = ?", new String[]{String.valueOf(id)});
	}

	/** Stores one alarm of a user and returns its request code: the row's own id, which no other alarm has. */
	public int inserNotificationId(int userid, int notify)
	{
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("notify", notify);
		// SQLite's new row id comes back as a long and is narrowed to int; a failed insert returns
		// -1.
		return (int) getWritableDatabase().insert("Notification", null, values);
	}

	public ArrayList<NotifyList> getnotifyId()
	{
		return notifyList(null, null);
	}

	public ArrayList<NotifyList> getnotifyidofUser(int userid)
	{
		return notifyList("userid = ?", new String[]{String.valueOf(userid)});
	}

	ArrayList<NotifyList> notifyList(String selection, String[] args)
	{
		ArrayList<NotifyList> list = new ArrayList<>();
		// Only id and notify are fetched, in that order, which is why the loop reads them at index
		// 0 and 1; a null selection returns every alarm.
		Cursor c = getReadableDatabase().query("Notification", new String[]{"id", "notify"}, selection, args, null, null, "id");
		while (c.moveToNext())
		{
			list.add(new NotifyList(c.getInt(0), c.getInt(1)));
		}
		c.close();
		return list;
	}

	public void deleteNotifyId(int userid)
	{
		// Matches on userid, so all alarms of one call go at once.
		getWritableDatabase().delete("Notification", "userid = ?", new String[]{String.valueOf(userid)});
	}

	public void deletetabledata(String table)
	{
		// Empties the whole table but keeps its schema.
		getWritableDatabase().delete(table, null, null);
	}

	public void insertAudio(String name, String path)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		getWritableDatabase().insert("AudioRecord", null, values);
	}

	public ArrayList<AudioList> getaudiorecord()
	{
		ArrayList<AudioList> list = new ArrayList<>();
		Cursor c = getReadableDatabase().query("AudioRecord", new String[]{"id", "name", "path"}, null, null, null, null, "id");
		while (c.moveToNext())
		{
			list.add(new AudioList(c.getInt(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public void deleteAudiorecod(int id)
	{
		getWritableDatabase().delete("AudioRecord", "id = ?", new String[]{String.valueOf(id)});
	}
}
