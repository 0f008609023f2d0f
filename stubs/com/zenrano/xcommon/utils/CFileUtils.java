// Stand-in for the test agent's file helpers.
package com.zenrano.xcommon.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class CFileUtils
{
	public static boolean deleteFile(File file)
	{
		return file.delete();
	}

	public static String FileToString(File file)
	{
		try
		{
			return Files.readString(file.toPath());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
