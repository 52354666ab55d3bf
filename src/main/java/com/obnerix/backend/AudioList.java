package com.obnerix.backend;

/**
 * One recorded voice clip: its row id, the name shown in the list and the file path.
 */
public class AudioList
{
	int audioId;
	String audioname, audiopath;

	public AudioList(int audioId, String audioname, String audiopath)
	{
		this.audioId = audioId;
		this.audioname = audioname;
		this.audiopath = audiopath;
	}

	public int getAudioId()
	{
		return audioId;
	}

	public String getAudioname()
	{
		return audioname;
	}

	public String getAudiopath()
	{
		return audiopath;
	}
}
