/*
 * Loading this class registers a driver that uses in-memory H2 in place of SQL Server.
 */
package com.microsoft.sqlserver.jdbc;

/**
 * Stand-in: the SQL Server driver class name that Params gives for SqlServer2005 (dbType 3); see
 * stubs.sqlserver.SqlServerStandIn.
 */
public class SQLServerDriver extends stubs.sqlserver.SqlServerStandIn {
	static {
		register(new SQLServerDriver());
	}
}
