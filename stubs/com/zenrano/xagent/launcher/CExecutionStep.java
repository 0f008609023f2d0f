// Stand-in for the test agent's execution step: a time, a status and a message.
package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.utils.CCalendarUtils;

public class CExecutionStep
{
	private long time;
	private short status;
	private String message;

	public CExecutionStep(long time, short status, String message)
	{
		this.time = time;
		this.status = status;
		this.message = message;
	}

	public CExecutionStep(short status, String message)
	{
		this(CCalendarUtils.getCurrentTime(), status, message);
	}

	public String toString()
	{
		return String.format("%tT [%d] %s", time, status, message);
	}
}
