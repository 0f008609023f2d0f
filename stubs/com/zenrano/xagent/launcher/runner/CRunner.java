// Stand-in for the test agent's runner of a command line: returns 1 when it exits with 0, else 2.
package com.zenrano.xagent.launcher.runner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CRunner
{
	private String name;
	private String commandLine;

	public CRunner(String name, String commandLine)
	{
		this.name = name;
		this.commandLine = commandLine;
	}

	public short requestAction(short action, short timeout)
	{
		Vector<String> argumentsVector = new Vector<String>();
		Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(commandLine);
		while (matcher.find())
			argumentsVector.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		try
		{
			Process process = new ProcessBuilder(argumentsVector).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null; )
				System.out.println(name + "> " + line);
			return (short)(process.waitFor() == 0 ? 1 : 2);
		}
		catch (Exception e)
		{
			System.out.println(name + "> " + e.getMessage());
			return 2;
		}
	}
}
