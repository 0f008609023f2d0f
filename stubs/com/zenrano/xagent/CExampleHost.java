// Example host standing in for the test agent: loads the launcher and runs one testcase.
package com.zenrano.xagent;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xlauncher.sql_select.CLauncherImpl;

import java.util.Vector;

public class CExampleHost
{
	public static void main(String[] args)
	{
		if (args.length < 5)
		{
			System.err.println("usage: CExampleHost <configuration file> <test path> <test name> <testcase id> <testcase name> [name=value ...]");
			System.exit(1);
		}
		Vector<CTestcaseParam> testcaseParamVector = new Vector<CTestcaseParam>();
		for (int ii = 5; ii < args.length; ii++)
			testcaseParamVector.add(new CTestcaseParam(args[ii].substring(0, args[ii].indexOf('=')), args[ii].substring(args[ii].indexOf('=') + 1)));
		CLauncher launcher = new CLauncherImpl();
		boolean passed = print("initialize", launcher.initialize(1, "sut", args[0]))
				&& print("preRun", launcher.preRun(1, args[1], args[2], new Vector<CTestAttribute>(), ""))
				&& print("run", launcher.run(1, args[1], args[2], 0, Integer.parseInt(args[3]), args[4], testcaseParamVector, ""))
				&& print("postRun", launcher.postRun(1, args[1], args[2]))
				&& print("terminate", launcher.terminate());
		System.exit(passed ? 0 : 2);
	}

	private static boolean print(String step, CReturnStatus returnStatus)
	{
		System.out.println(step + ": " + returnStatus);
		return returnStatus.getStatus() == 1;
	}
}
