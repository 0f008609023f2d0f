// Stand-in for the test agent's launcher base class: reads the configuration, traces, takes attachments.
package com.zenrano.xagent.launcher;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class CLauncher
{
	private String traceHeader;
	private LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();

	public CLauncher(String traceHeader)
	{
		this.traceHeader = traceHeader;
	}

	public void setSutDetails(int sutId, String sutName, String selectedConfig)
	{
		paramsMap.clear();
		String category = "";
		try
		{
			for (String line : Files.readAllLines(Paths.get(selectedConfig)))
			{
				line = line.trim();
				int equalsIndex = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]"))
					category = line.substring(1, line.length() - 1);
				else if (equalsIndex > 0)
					paramsMap.put("[" + category + "] " + line.substring(0, equalsIndex).trim(), line.substring(equalsIndex + 1).trim());
			}
		}
		catch (IOException e)
		{
			traceln((short)1, "configuration not read: " + e);
		}
	}

	public void printConfiguration()
	{
		for (Map.Entry<String, String> param : paramsMap.entrySet())
			traceln((short)3, param.getKey() + "=" + (param.getKey().endsWith("password") ? "********" : param.getValue()));
	}

	public String getStringParamValue(String category, String name) throws CParamParsingException
	{
		String value = paramsMap.get("[" + category + "] " + name);
		if (value == null)
			throw new CParamParsingException("missing parameter [" + category + "] " + name);
		return value;
	}

	public boolean getBooleanParamValue(String category, String name) throws CParamParsingException
	{
		return Boolean.parseBoolean(getStringParamValue(category, name));
	}

	public void traceln(short level, String line)
	{
		System.out.println(traceHeader + line);
	}

	public void addTestcaseMessageAttachment(File file)
	{
		traceln((short)3, "attached " + file.getPath());
	}

	public abstract CReturnStatus initialize(int sutId, String sutName, String selectedConfig);

	public abstract CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> relatedTestAttributeVector, String capturePath);

	public abstract CReturnStatus run(int testId, String testPath, String testName, int verb, int testcaseId, String testcaseName, Vector<CTestcaseParam> testcaseParamVector, String testcaseComment);

	public abstract CReturnStatus postRun(int testId, String testPath, String testName);

	public abstract CReturnStatus terminate();

	public abstract boolean canScanPhysicalTests();

	public abstract Vector<CScannedTest> scanPhysicalTests();
}
