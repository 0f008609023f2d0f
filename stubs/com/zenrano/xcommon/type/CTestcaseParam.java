// Stand-in for the test agent's testcase parameter: a name and its string value.
package com.zenrano.xcommon.type;

public class CTestcaseParam
{
	private String name;
	private String stringValue;

	public CTestcaseParam(String name, String stringValue)
	{
		this.name = name;
		this.stringValue = stringValue;
	}

	public String getName()
	{
		return name;
	}

	public String getStringValue()
	{
		return stringValue;
	}
}
