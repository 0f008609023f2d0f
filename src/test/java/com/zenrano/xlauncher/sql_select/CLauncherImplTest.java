/*
 * Tests the SQL-select launcher against H2 by driving it the way a host does: initialize it from a
 * configuration file, then call preRun, run, postRun and terminate. Each configuration is written
 * into a JUnit temporary folder, which is also the SQL script root. Scripts are named after the
 * test and testcase names. Checks look at the numeric status (1 passed, 2 failed) and at text in
 * the status's string form.
 */
package com.zenrano.xlauncher.sql_select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CLauncherImplTest
{
	/**
	 * JUnit makes a new folder for each test method, so configurations, scripts and logs never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CLauncher launcher = new CLauncherImpl();

	private String config(String connectionUrl, String command) throws Exception
	{
		// Finds the jar or class directory that holds the H2 driver on the test classpath, so the
		// launcher can load the driver from the "driver jar" path.
		String driverJar = Class.forName("org.h2.Driver").getProtectionDomain().getCodeSource().getLocation().getPath();
		// The empty Connection password suits H2's default sa user. Because the Scripts section
		// turns on the remote pre-run command, preRun passes "command" to the plink path, which is
		// resolved from the working directory.
		return "[SQL]\nsql script root path=" + folder.getRoot() + "\n[Connection]\nconnection url=" + connectionUrl
				+ "\nusername=sa\npassword=\ndriver jar=" + driverJar + "\ndriver classpath=org.h2.Driver\n[Scripts]\n"
				+ "run command remotely before running test=true\nplink executable=stubs/plink\nremote host=localhost\n"
				+ "username=tester\npassword=secret\ncommand=" + command + "\n";
	}

	private CReturnStatus initialize(String configText) throws Exception
	{
		File configFile = folder.newFile();
		Files.writeString(configFile.toPath(), configText);
		return launcher.initialize(1, "sut", configFile.getPath());
	}

	private CReturnStatus run(String sql, String... params) throws Exception
	{
		// Each run re-initializes the launcher, so every call in one test starts from the same
		// configuration.
		initialize(config("jdbc:h2:mem:test", "true"));
		// Passing null writes no script, which leaves check_case.sql missing for the not-found
		// case.
		if (sql != null)
			Files.writeString(new File(folder.getRoot(), "check_case.sql").toPath(), sql);
		Vector<CTestcaseParam> testcaseParamVector = new Vector<CTestcaseParam>();
		// Parameters arrive as flat name/value pairs, so ("max", "3") gives one parameter max=3.
		// An odd count throws ArrayIndexOutOfBoundsException.
		for (int ii = 0; ii < params.length; ii += 2)
			testcaseParamVector.add(new CTestcaseParam(params[ii], params[ii + 1]));
		// Test name "check", testcase id 7 and testcase name "case" decide the script name,
		// check_case.sql, and the log name, check_7_log.txt.
		return launcher.run(1, "", "check", 0, 7, "case", testcaseParamVector, "");
	}

	private static void assertStatus(int status, String message, CReturnStatus returnStatus)
	{
		// The full status text is the failure message, so a failed assertion shows every execution
		// step.
		assertEquals(returnStatus.toString(), status, returnStatus.getStatus());
		assertTrue(returnStatus.toString(), returnStatus.toString().contains(message));
	}

	@Test
	public void initializeConnectsOrFails() throws Exception
	{
		assertStatus(1, "successfully connected", initialize(config("jdbc:h2:mem:test", "true")));
		// This is the only "driver jar=" in the text, so renaming it leaves "[Connection] driver
		// jar" undefined.
		assertStatus(2, "missing parameter [Connection] driver jar", initialize(config("jdbc:h2:mem:test", "true").replace("driver jar=", "jar=")));
		// IFEXISTS=TRUE stops H2 from creating a missing database file, so the connection is
		// refused.
		assertStatus(2, "couldn't connect", initialize(config("jdbc:h2:" + folder.getRoot() + "/none;IFEXISTS=TRUE", "true")));
	}

	@Test
	public void preRunRunsTheCommandThroughPlink() throws Exception
	{
		File flag = new File(folder.getRoot(), "flag");
		// "test -e" exits 0 only while the flag file exists. preRun therefore fails first and
		// passes once the flag is created.
		initialize(config("jdbc:h2:mem:test", "test -e " + flag));
		assertStatus(2, "plink failed", launcher.preRun(1, "", "check", new Vector<CTestAttribute>(), ""));
		flag.createNewFile();
		assertStatus(1, "plink completed", launcher.preRun(1, "", "check", new Vector<CTestAttribute>(), ""));
	}

	@Test
	public void runFailsOnRowsAndPassesOnNone() throws Exception
	{
		// "max" is replaced by the parameter's value. With max=3, SYSTEM_RANGE(1, 5) yields 4 and
		// 5, two rows, so the run fails. With max=5 no rows come back and it passes.
		String sql = "SELECT X FROM SYSTEM_RANGE(1, 5) WHERE X > max";
		assertStatus(2, "2 item(s) returned [4, 5]", run(sql, "max", "3"));
		String log = Files.readString(new File(folder.getRoot(), "check_7_log.txt").toPath());
		assertTrue(log, log.contains("X > 3") && log.contains("result set length: 2"));
		assertStatus(1, "no item returned", run(sql, "max", "5"));
		// The braces in the name and the "$" in the value must be substituted literally. Then the
		// condition becomes 'a$b' <> 'a$b', which is false, and no row is returned.
		assertStatus(1, "no item returned", run("SELECT X FROM SYSTEM_RANGE(1, 1) WHERE '{name}' <> 'a$b'", "{name}", "a$b"));
		// An empty message matches any text, so only the status is checked here.
		assertStatus(1, "", launcher.postRun(1, "", "check"));
		assertStatus(1, "", launcher.terminate());
	}

	@Test
	public void runListsAHundredRowsAtMost() throws Exception
	{
		String message = run("SELECT X FROM SYSTEM_RANGE(1, 150)").toString();
		// Of 150 rows, the message reports the full count but lists values only up to 99, followed
		// by "...".
		assertTrue(message, message.contains("150 item(s) returned [1, 2, 3, ") && message.endsWith(", 98, 99, ...]"));
	}

	@Test
	public void runFailsOnMissingScriptOrSqlError() throws Exception
	{
		assertStatus(2, "check_case.sql script  not found", run(null));
		// Only the table name from H2's error text is matched.
		assertStatus(2, "NOWHERE", run("SELECT X FROM NOWHERE"));
	}
}
