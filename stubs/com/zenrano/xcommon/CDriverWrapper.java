// Stand-in for the test agent's JDBC driver wrapper, which lets DriverManager accept a driver from another class loader.
package com.zenrano.xcommon;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class CDriverWrapper implements Driver
{
	private Driver driver;

	public CDriverWrapper(Driver driver)
	{
		this.driver = driver;
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		return driver.connect(url, info);
	}

	public boolean acceptsURL(String url) throws SQLException
	{
		return driver.acceptsURL(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return driver.getPropertyInfo(url, info);
	}

	public int getMajorVersion()
	{
		return driver.getMajorVersion();
	}

	public int getMinorVersion()
	{
		return driver.getMinorVersion();
	}

	public boolean jdbcCompliant()
	{
		return driver.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return driver.getParentLogger();
	}
}
