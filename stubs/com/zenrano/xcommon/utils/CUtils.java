// Stand-in for the test agent's helpers: the agent shows a dialog, this prints the error on stderr.
package com.zenrano.xcommon.utils;

import java.awt.Component;

public class CUtils
{
	public static String getCurrentLocation()
	{
		return System.getProperty("user.dir");
	}

	public static void showErrorMessage(Component parent, String title, String message, String hint, int type)
	{
		System.err.println(title + "\n" + message + "\n" + hint);
	}
}
