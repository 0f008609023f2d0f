// Stand-in for the test agent's time helpers.
package com.zenrano.xcommon.utils;

import java.util.Calendar;

public class CCalendarUtils
{
	public static long getCurrentTime()
	{
		return System.currentTimeMillis();
	}

	public static Calendar getTimezonedInstance()
	{
		return Calendar.getInstance();
	}

	public static String millisTimeToDurationString(long millisTime)
	{
		return String.format("%d.%03d s", millisTime / 1000, millisTime % 1000);
	}
}
