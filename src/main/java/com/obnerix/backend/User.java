/*
 * Plain holder of one scheduled call, built by DBHelper from a UserDetail row and read by the
 * schedule list; all fields are set once in the constructor.
 */
package com.obnerix.backend;

/**
 * One scheduled call as stored in the UserDetail table. Talk time is in milliseconds.
 */
public class User
{
	long userId, talktime;
	String name, contact, imgpath, time, date, audiopath, ringtonepath;

	/**
	 * Argument order differs from the table's column order: talktime comes after date, and timer,
	 * screen and calltype are not taken.
	 */
	public User(long userId, String name, String contact, String imgpath, String time, String date, long talktime, String audiopath, String ringtonepath)
	{
		this.userId = userId;
		this.name = name;
		this.contact = contact;
		this.imgpath = imgpath;
		this.time = time;
		this.date = date;
		this.talktime = talktime;
		this.audiopath = audiopath;
		this.ringtonepath = ringtonepath;
	}

	public long getuserId()
	{
		return userId;
	}

	public String getname()
	{
		return name;
	}

	public String getcontact()
	{
		return contact;
	}

	public String getimgpath()
	{
		return imgpath;
	}

	public String gettime()
	{
		return time;
	}

	public String getdate()
	{
		return date;
	}

	public long getTalktime()
	{
		return talktime;
	}

	public String getAudiopath()
	{
		return audiopath;
	}

	public String getRingtonepath()
	{
		return ringtonepath;
	}
}
