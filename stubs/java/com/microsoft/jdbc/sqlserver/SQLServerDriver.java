/*
 * Loading this class registers a driver that uses in-memory H2 in place of SQL Server.
 */
package com.microsoft.jdbc.sqlserver;

/**
 * Stand-in: the SQL Server 2000 driver class name that Params gives for SqlServer (dbType 2); see
 * stubs.sqlserver.SqlServerStandIn.
 */
public class SQLServerDriver extends stubs.sqlserver.SqlServerStandIn {
	static {
		register(new SQLServerDriver());
	}
}
