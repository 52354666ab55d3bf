package com.obnerix.backend;

/**
 * One alarm of a scheduled call: its request code, and 1 when a message notification goes with it.
 */
public class NotifyList
{
	int notifyId, ismessagenotified;

	public NotifyList(int notifyId, int ismessagenotified)
	{
		this.notifyId = notifyId;
		this.ismessagenotified = ismessagenotified;
	}

	public int getNofiyId()
	{
		return notifyId;
	}

	public int getIsmessagenotified()
	{
		return ismessagenotified;
	}
}
