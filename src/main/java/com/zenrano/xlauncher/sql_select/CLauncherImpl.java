/*
 * Runs SQL SELECT scripts against a database as test cases, and a test case passes only when its
 * query returns no rows. initialize reads the configuration into fields, loads a JDBC driver from
 * a jar at runtime and opens one connection; every later run call reuses that connection, and
 * terminate closes it. preRun can first run a command on a remote host through plink, the PuTTY
 * command-line client. run builds script and log paths from the configured root, test path and
 * names, substitutes parameters into the script text and executes it. It appends the query and any
 * returned values to a per-test-case log, which it attaches to the result.
 */
package com.zenrano.xlauncher.sql_select;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
	final static String TRACE_HEADER = "{sql_select    }  ";
	
	/**
	 * initialize fills these fields, and preRun and run read them as they are, so initialize has
	 * to complete successfully first.
	 */
	private String sqlScriptRootPath;
	private String connectionUrl;
	private String username;
	private String password;
	private String driverJar;
	private String driverClassPath;
	private boolean runCommandRemotelyBeforeRunningTest;
	private String plinkExe;
	private String plinkRemoteHost;
	private String plinkUsername;
	private String plinkPassword;
	private String command;

	/**
	 * Opened in initialize and shared by every run call; it stays null if initialize returns
	 * before connecting, which terminate checks for.
	 */
	private Connection connection = null;
	
	public CLauncherImpl()
	{
		super(TRACE_HEADER);
	}
	
	/**
	 * initialization : loads the configuration and connects to the database
	 */
	public CReturnStatus initialize(int sutId, String sutName, String selectedConfig)
	{
		setSutDetails(sutId, sutName, selectedConfig);
		
		traceln((short)3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();
		
		Vector<CExecutionStep> executionStepsVector = new Vector<CExecutionStep>();
    
		try
		{
	    // The first lookup that throws skips the remaining fields and ends initialization with
	    // status 2 before any connection is attempted.
	    sqlScriptRootPath = getStringParamValue("SQL", "sql script root path");
	    connectionUrl = getStringParamValue("Connection", "connection url");
	    username = getStringParamValue("Connection", "username");
	    password = getStringParamValue("Connection", "password");
	    driverJar = getStringParamValue("Connection", "driver jar");
	    driverClassPath = getStringParamValue("Connection", "driver classpath");
	    runCommandRemotelyBeforeRunningTest = this.getBooleanParamValue("Scripts", "run command remotely before running test");
	    plinkExe = getStringParamValue("Scripts", "plink executable");
	    plinkRemoteHost = getStringParamValue("Scripts", "remote host");
	    plinkUsername = getStringParamValue("Scripts", "username");
	    plinkPassword = getStringParamValue("Scripts", "password");
	    command = getStringParamValue("Scripts", "command");
		}
		catch (CParamParsingException e)
		{
			traceln((short)1, "parsing error during initialization");
			executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, e.getMessage()));
			CUtils.showErrorMessage(null,
					"Error: Outdated configuration",
					"At least one launcher is requiring some missing configuration parameters." +
					"<br/>This may happen when a launcher is updated and needs new or modified parameters.", 
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category" +
					"<br/>(and of course select this new configuration)", 0);
			return new CReturnStatus((short)2, executionStepsVector);
		}
		
		// connecting to the database
		try
		{
	    // prepare to dynamically load the JDBC driver for accessing the database		
	    URL driverJarUrl = new File(driverJar).toURI().toURL();
	    // The new loader's parent is the launcher's loader, so the driver can still resolve shared
	    // classes through delegation; driverClassPath must be the fully qualified name of a driver
	    // class inside driverJar.
	    ClassLoader driverClassLoader = URLClassLoader.newInstance(new URL[] {driverJarUrl}, CLauncherImpl.class.getClassLoader());
	    Class<?> driverClass = Class.forName(driverClassPath, true, driverClassLoader);
	    Driver jdbcDriver = (Driver)driverClass.newInstance();
	    // DriverManager ignores drivers whose class is not visible from the caller's class loader,
	    // which a class from the separate URLClassLoader is not, so the driver is registered
	    // through CDriverWrapper instead of directly.
	    DriverManager.registerDriver(new CDriverWrapper(jdbcDriver));
	    
			traceln((short)3, "connecting to " + connectionUrl + " with " + username + ":" + "********" + "...");
			connection = DriverManager.getConnection(connectionUrl, username, password);
		}
		catch (Exception e)
		{
			// Catches any failure in locating the jar, loading or instantiating the driver, or
			// connecting, and reports them all as status 2.
			traceln((short)1, Arrays.toString(e.getStackTrace()));
			traceln((short)1, "connection to sql database  failed: " + e.getMessage());
			executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "couldn't connect to sql database"));
			return new CReturnStatus((short)2, executionStepsVector);
		}

		// here the config has been loaded and the connection established, the execution status is PASSED
		executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1, "successfully connected to the database"));
		return new CReturnStatus((short)1, executionStepsVector);
	}
	
	/**
	 * preRun()
	 */
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> relatedTestAttributeVector, String capturePath)
	{
		traceln((short)3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		
		Vector<CExecutionStep> executionStepsVector = new Vector<CExecutionStep>();
		
		if(runCommandRemotelyBeforeRunningTest)
		{
			traceln((short)3, "running the command remotely...");
			// The command line is plink, the host, -l user, -pw password, then the configured
			// command in double quotes so it reaches the remote side as one argument.
			CRunner runner = new CRunner("[" + testId + "] " + testPath + ":" + testName, plinkExe + " " + plinkRemoteHost + " -l " + plinkUsername + " -pw " + plinkPassword + " \"" + command + "\"");
			
			// Timestamps taken around requestAction give the elapsed milliseconds reported in the
			// step text.
			Calendar startCalendar = CCalendarUtils.getTimezonedInstance();
			
			short resultStatus = runner.requestAction((short)0, (short)-2);
			
			Calendar endCalendar = CCalendarUtils.getTimezonedInstance();
			long durationTime = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
	
			// Only a result of 2 stops preRun with a failure; any other value from the runner
			// counts as completion and the test proceeds.
			if (resultStatus == 2)
			{
				executionStepsVector.add(new CExecutionStep(resultStatus, "plink failed in " + CCalendarUtils.millisTimeToDurationString(durationTime)));
				return new CReturnStatus((short)2, executionStepsVector);
			}
			else
			{
				executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1, "plink completed in " + CCalendarUtils.millisTimeToDurationString(durationTime)));
			}
		}
		
		return new CReturnStatus((short)1, executionStepsVector);
	}
	
	public CReturnStatus run(int testId, String testPath, String testName, int verb, int testcaseId, String testcaseName, Vector<CTestcaseParam> testcaseParamVector, String testcaseComment)
	{ 
		// For example, root "/sql", empty testPath, testName "orders" and testcaseId 3 give
		// "/sql/orders_3_log.txt"; an empty testPath drops its segment instead of leaving a double
		// slash.
		File logFile = new File(sqlScriptRootPath +
        (testPath.length() > 0 ? ("/" + testPath) : "") +
        "/" + testName + "_" + testcaseId + "_log.txt");
		// writeLog only appends, so the old file is removed to make each log hold this run alone.
		if(logFile.exists())
			CFileUtils.deleteFile(logFile);
		traceln((short)3, "run testId=" + testId + " testPath=" + testPath + ":" + testName + " testcaseIndex=" + testcaseId + "...");
		writeLog("\n\n\nExecuting test: " + testName + " testcaseIndex=" + testcaseId, logFile);
		Vector<CExecutionStep> executionStepsVector = new Vector<CExecutionStep>();

		// Unlike the log, which uses the id, the script is chosen by testcaseName, e.g.
		// "/sql/orders_nulls.sql" for case "nulls".
		String scriptName =
        sqlScriptRootPath +
        (testPath.length() > 0 ? ("/" + testPath) : "") +
        "/" +
        testName + "_" + testcaseName + ".sql";

    File scriptFile = new File(scriptName);

		// A missing script fails the case before any query runs, and the log is not attached.
		if (!scriptFile.exists())
		{
			executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, scriptName + " script  not found"));
			return new CReturnStatus((short)2, executionStepsVector);
		}

		// script file, then execution
		String query = CFileUtils.FileToString(scriptFile).trim();
		// Each parameter name is replaced literally wherever it occurs, in vector order, so a name
		// that is part of another name also changes that longer one if it is handled first.
		for (int ii=0; ii<testcaseParamVector.size(); ii++)
		{
			CTestcaseParam testcaseParam = testcaseParamVector.get(ii);
			String param = testcaseParam.getName();
			String value = testcaseParam.getStringValue();
			traceln((short)3, "--> replacing parameter " + param + " with " + value + "...");
			query = query.replace(param, value);
		}
		traceln((short)3, "Query: " + query);
		writeLog(">>> Query: " + query + "\n\n", logFile);
		
		// A scroll-insensitive result set is required for the last and beforeFirst calls below.
		try (Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet resultSet = statement.executeQuery(query))
		{
			// any returned row makes the test fail
			if (resultSet.next())
			{
				// Only the first column is collected. The vector keeps at most 99 values and then
				// "...": with 250 rows, length reaches 100 on the 100th row, "..." is added and
				// the loop stops.
				int length = 1;
				Vector<String> resultVector = new Vector<String>();
				resultVector.add(resultSet.getString(1));
				while (resultSet.next())
				{
					if (++length < 100)
					{
						resultVector.add(resultSet.getString(1));
					}
					else if (length == 100)
					{
						resultVector.add("...");
						break;
					}
				}
				// Jumping to the last row gives the true row count (250 in that example), not the
				// capped number collected above.
				resultSet.last();
				length = resultSet.getRow();
				
				writeLog("result set length: " + length, logFile);
				writeLog("" + resultVector, logFile);
				resultSet.beforeFirst();
				
				this.addTestcaseMessageAttachment(logFile);
				executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, "result select: " + length + " item(s) returned " + resultVector));
				return new CReturnStatus((short)2, executionStepsVector);
			}
			this.addTestcaseMessageAttachment(logFile);
			executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1, "result select:  no item returned"));
			return new CReturnStatus((short)1, executionStepsVector);
		}
		catch (SQLException e)
		{
			traceln((short)1, "SQL error: " + e.getMessage());
			this.addTestcaseMessageAttachment(logFile);
			executionStepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2, e.getMessage()));
			return new CReturnStatus((short)2, executionStepsVector);
		}
	}
	
	public CReturnStatus postRun(int testId, String testPath, String testName)
	{
		traceln((short)3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		
		Vector<CExecutionStep> executionStepsVector = new Vector<CExecutionStep>();
		return new CReturnStatus((short)1, executionStepsVector);
	}
	
	/**
	 * termination
	 */
	public CReturnStatus terminate()
	{
		try
		{
			// Null when initialize failed before connecting; a close error is only traced and
			// terminate still reports status 1.
			if (connection != null)
				connection.close();
		}
		catch (SQLException e)
		{
			traceln((short)1, "SQL error: " + e.getMessage());
		}
		return new CReturnStatus((short)1);
	}

	/**
	 * This launcher never discovers tests on disk, so scanning always yields an empty vector.
	 */
	public boolean canScanPhysicalTests()
	{
		return false;
	}
	
	public Vector<CScannedTest> scanPhysicalTests()
	{
		return new Vector<CScannedTest>();
	}
	
	private void writeLog(String line, File logFile)
	{
		FileWriter fstream;
		try
		{
			// Opening in append mode on every call keeps earlier lines; an I/O failure is only
			// traced, so logging problems never change a test's status.
			fstream = new FileWriter(logFile, true);
			fstream.write(line + 
			    System.getProperty("line.separator"));
			fstream.flush();
			fstream.close();
		}
		catch(IOException e)
		{
			traceln((short)3, "Problem with log file...");
		}
	}
	
}
