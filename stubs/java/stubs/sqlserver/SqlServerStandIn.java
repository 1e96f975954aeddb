/*
 * Unlike Microsoft's drivers, which talk to a SQL Server over the network, connect opens an
 * in-process H2 database and reruns the catalogue statements. It returns a proxy that rewrites
 * T-SQL text in each call on the connection and on statements from createStatement.
 */
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Microsoft SQL Server and its JDBC drivers (SQL Server cannot run on this machine).
 * It takes the URLs that ssin.dbconnutil.Params builds, jdbc:sqlserver://host:1433;DatabaseName=x;... and
 * jdbc:microsoft:sqlserver://..., for host localhost only, and hands on to an H2 database in MSSQLServer
 * mode, one per DatabaseName, living as long as the JVM, comparing text without case as SQL Server's default
 * collation does. H2 does the SQL work; this adds the SQL Server
 * catalogue that ssin queries, computed from H2's own: sysobjects (name, xtype, id), syscolumns,
 * systypes, sysindexes, primary keys named "PK__table" in INFORMATION_SCHEMA.KEY_COLUMN_USAGE, and the
 * functions OBJECT_ID and COLUMNPROPERTY(..., 'IsIdentity') (GETDATE() is H2's own in this mode). A table's
 * id is its name.
 * Registered under both driver class names by the classes com.microsoft.sqlserver.jdbc.SQLServerDriver
 * and com.microsoft.jdbc.sqlserver.SQLServerDriver beside it.
 */
public class SqlServerStandIn implements Driver {

	private static final Pattern URL = Pattern.compile("jdbc:(?:microsoft:)?sqlserver://([^:;/]+)(?::\\d+)?;.*?DatabaseName=([^;]+).*",
			Pattern.CASE_INSENSITIVE);

	/** SQL Server 的类型名（systypes） */
	private static final String TYPES = "bigint|binary|bit|char|datetime|decimal|float|image|int|money|nchar|ntext|numeric|nvarchar"
			+ "|real|smalldatetime|smallint|text|tinyint|uniqueidentifier|varbinary|varchar";

	private static final String[] CATALOGUE = {
		"CREATE SCHEMA IF NOT EXISTS dbo",
		"SET SCHEMA dbo",
		"CREATE OR REPLACE VIEW dbo.sysobjects AS SELECT CAST(TABLE_NAME AS VARCHAR_IGNORECASE) AS name, CAST(CASE"
			+ " WHEN TABLE_NAME IN ('sysobjects','syscolumns','systypes','sysindexes','ssin_key_column_usage') THEN 'S'"
			+ " WHEN TABLE_TYPE = 'VIEW' THEN 'V' ELSE 'U' END AS VARCHAR_IGNORECASE) AS xtype, TABLE_NAME AS id"
			+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'dbo'",
		"CREATE OR REPLACE VIEW dbo.syscolumns AS SELECT COLUMN_NAME AS name, TABLE_NAME AS id"
			+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'dbo'",
		"CREATE OR REPLACE VIEW dbo.sysindexes AS SELECT INDEX_NAME AS name, TABLE_NAME AS id"
			+ " FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = 'dbo'",
		"CREATE OR REPLACE VIEW dbo.systypes AS SELECT name FROM (VALUES ('" + TYPES.replace("|", "'),('") + "')) t(name)",
		"CREATE OR REPLACE VIEW dbo.ssin_key_column_usage AS SELECT k.TABLE_NAME, k.COLUMN_NAME,"
			+ " CASE WHEN c.CONSTRAINT_TYPE = 'PRIMARY KEY' THEN 'PK__' || k.TABLE_NAME ELSE k.CONSTRAINT_NAME END AS CONSTRAINT_NAME"
			+ " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c"
			+ " ON c.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA AND c.CONSTRAINT_NAME = k.CONSTRAINT_NAME WHERE k.TABLE_SCHEMA = 'dbo'",
		"CREATE ALIAS IF NOT EXISTS OBJECT_ID FOR 'stubs.sqlserver.SqlServerStandIn.objectId'",
		"CREATE ALIAS IF NOT EXISTS COLUMNPROPERTY FOR 'stubs.sqlserver.SqlServerStandIn.columnProperty'",
	};

	public static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** OBJECT_ID：表或视图的 id（即其名字），不存在时为 null */
	public static String objectId(Connection conn, String name) throws SQLException {
		// The result is the table name as text, unlike SQL Server, where OBJECT_ID returns an
		// integer id.
		PreparedStatement ps = conn.prepareStatement("SELECT id FROM dbo.sysobjects WHERE name = ?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		String id = rs.next() ? rs.getString(1) : null;
		ps.close();
		return id;
	}

	/** COLUMNPROPERTY(id, column, 'IsIdentity')：1 是自增列，0 不是，其他属性或不存在的列为 null */
	public static Integer columnProperty(Connection conn, String id, String column, String property) throws SQLException {
		if (!"IsIdentity".equalsIgnoreCase(property)) {
			return null;
		}
		PreparedStatement ps = conn.prepareStatement(
				"SELECT IS_IDENTITY FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'dbo' AND TABLE_NAME = ? AND COLUMN_NAME = ?");
		ps.setString(1, id);
		ps.setString(2, column);
		ResultSet rs = ps.executeQuery();
		Integer result = rs.next() ? ("YES".equals(rs.getString(1)) ? 1 : 0) : null;
		ps.close();
		return result;
	}

	public boolean acceptsURL(String url) {
		return url != null && URL.matcher(url).matches();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = URL.matcher(url);
		m.matches();
		String host = m.group(1);
		// Any other host is refused, whereas the real drivers would try to connect to it.
		if (!host.equalsIgnoreCase("localhost") && !host.equals("127.0.0.1")) {
			throw new SQLException("SQL Server stand-in: only localhost is served, not " + host);
		}
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:mssql_" + m.group(2)
				+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", "sa", "");
		Statement st = h2.createStatement();
		synchronized (SqlServerStandIn.class) {
			for (String sql : CATALOGUE) {
				st.execute(sql);
			}
		}
		st.close();
		return (Connection) wrap(h2, Connection.class);
	}

	/**
	 * T-SQL 中 H2 没有的写法：带方括号的类型名去掉括号，去掉文件组 ON [PRIMARY] 与 TEXTIMAGE_ON [PRIMARY]；
	 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE 换成带 PK 名的视图
	 */
	static String toH2(String sql) {
		return sql.replaceAll("(?i)\\[(" + TYPES + ")\\]", "$1")
				.replaceAll("(?i)\\)\\s*ON\\s*\\[PRIMARY\\](\\s*TEXTIMAGE_ON\\s*\\[PRIMARY\\])?", ")")
				.replaceAll("(?i)INFORMATION_SCHEMA\\.KEY_COLUMN_USAGE", "dbo.ssin_key_column_usage");
	}

	/** 连接和语句的代理：SQL 文本先经 toH2 */
	private static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String) {
					args[0] = toH2((String) args[0]);
				}
				try {
					Object result = method.invoke(target, args);
					return method.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
