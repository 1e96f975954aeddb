/*
 * Keeps one JDBC connection with the settings used to open it, and gives database-specific
 * subclasses shared helpers for querying, updating, transactions and error logging; the subclasses
 * supply the abstract metadata and DDL methods. A caller sets the connection mode first, then
 * either a JNDI name or a driver, URL, user and password, and calls connect. connect checks the
 * settings that belong to that mode and sets flag_CONNECTED. Most later operations check
 * flag_CONNECTED and fail softly by returning false or null. Failures caused by exceptions go
 * through setCurErr, which keeps the latest message and a timestamped history.
 */
package ssin.dbconnutil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import ssin.util.Log;

/**
 * 
 * 基本的数据库操作
 * 
 */
public abstract class BasicDb {

	// 当前连接对象
	private Connection conn;

	// 数据源
	private DataSource ds;

	// 数据源的标识
	private String jndi;

	// 数据库URL
	private String url;

	/**
	 * These three are read only in direct mode. connect refuses a null or empty driver, URL or
	 * user, but for the password it refuses only null, so an empty password is accepted.
	 */
	private String user;// 数据库用户名
	private String password; // 密码
	private String driver; // 数据库驱动程序

	/* 有关查询的一些高级选项 */
	// 设置ResultSet接口结果的行数
	// 如为0，表示使用数据库默认值
	private int query_FetchSize = 0;

	// 设置当前返回多少行
	// 两者都设置时，fetchSize不超过query_MaxRows
	// 如为 -1，表示使用数据库默认值
	private int query_MaxRows = -1;

	// 设置查询超时时间，预设为180秒
	private int query_TimeOutSeconds = 180;

	// 连接模式
	// DATASOURCE 为1，使用连接池 ，则使用jndi
	// DRIVER_AND_URL 为2， 使用DriverManager连接 则 使用url
	// 必须先确定使用那种模式,
	// 用以区别jndi和url参数哪一个生效
	// 0表示没有指定
	private byte use_DATASOURCE_OR_DRIVER_AND_URL = 0;

	/**
	 * Stays null until setCurErr first runs. Messages sent only through say, such as the
	 * not-connected notices, never reach curErr or errList.
	 */
	private String curErr; //记录当前错误 

	private List<String> errList; //记录所有错误信息

	// 是否启动了事务
	private boolean flag_TRANSACTION_ON;

	// 数据库是否连接到本数据库
	protected boolean flag_CONNECTED;

	/* 默认构造函数 */
	protected BasicDb() {
		flag_CONNECTED = false;
		flag_TRANSACTION_ON = false;

		// Entries are only ever appended, never removed, so the list keeps every error for the
		// life of the object.
		errList = new ArrayList<String>();
	}

	/* 打印内容 */
	protected void say(String str) {
		Log.info(str, this.getClass());
	}

	protected String getCurTime() {
		// A new SimpleDateFormat is built on each call. The pattern gives a 24-hour timestamp with
		// Chinese unit characters after year, month, day, hour, minute and second.
		String tempS = "yyyy年MM月dd日HH时mm分ss秒";
		SimpleDateFormat tempsf = new SimpleDateFormat(tempS);
		return tempsf.format(new Date());
	}

	/* 设置当前的错误 */
	protected void setCurErr(String str) {
		// The message is logged first, then it replaces curErr, then a copy prefixed with the time
		// and "->" is appended to errList.
		say(str);
		curErr = str;
		errList.add(new String(getCurTime() + "->" + str));		
	}

	protected void stackTrace(Exception e) {
		Log.error(e, this.getClass());
	}

	/* 公开函数 */

	/* 显示当前最新错误 */
	public void showLastErr() {
		say(curErr);
		return;
	}

	/* 显示当前所有错误 */
	public void showErrs() {
		// Prints a header with the count, then each entry in the order it was recorded, then a
		// closing line.
		int size = errList.size();
		say("====共有错误记录 " + size + " 条：");
		for (int i = 0; i < size; i++) {
			String str = errList.get(i);
			say(str);
		}
		say("====完成====");
		return;
	}

	/* 判断一个字符串是否在一个字符串数组中 */
	public boolean isInArray(String[] array, String str) {
		// The comparison ignores case. A null array element just fails to match, an empty array
		// returns false, and a null str throws as soon as there is an element to compare.
		for (int i = 0; i < array.length; i++) {
			if (str.equalsIgnoreCase(array[i]))
				return true;
		}

		return false;
	}

	/* 连接 */
	public boolean connect() {
		// The mode must be exactly one of the two Params constants. The default of 0 is rejected
		// here, so setConnMode must be called before connect.
		if (use_DATASOURCE_OR_DRIVER_AND_URL != Params.use_DATASOURCE
				&& use_DATASOURCE_OR_DRIVER_AND_URL != Params.use_DRIVER_AND_URL) {
			setCurErr("连接模式错误，请首先指定");
			return false;
		}

		switch (use_DATASOURCE_OR_DRIVER_AND_URL) {
		case Params.use_DATASOURCE:
			if (jndi == null || jndi.equals("")) {
				setCurErr("数据源名称为空，请首先指定");
				return false;

			}
			try {
				// 通过连接池方式连接数据库
				Context initCtx = new InitialContext();
				// The JNDI lookup runs again on every connect, and its result is kept in ds.
				// Lookup or pool exceptions are recorded by the catch below.
				ds = (DataSource) initCtx.lookup(jndi);
				if (ds != null) {
					conn = ds.getConnection();
					if (conn == null) {
						setCurErr("连接对象conn为空");
						return false;

					}
				} else {
					setCurErr("数据源ds为空");
					return false;

				}
				// Set only once a non-null connection has been obtained.
				flag_CONNECTED = true;
			} catch (Exception e) {
				stackTrace(e);
				setCurErr("连接池方式下获取连接异常：" + e.getMessage());
				return false;
			}
			break;

		case Params.use_DRIVER_AND_URL:
			if (driver == null || driver.equals("")) {
				setCurErr("数据库驱动为空，请首先指定");
				return false;

			}
			if (url == null || url.equals("")) {
				setCurErr("数据库URL为空，请首先指定");
				return false;

			}
			if (user == null || user.equals("")) {
				setCurErr("数据库用户名为空，请首先指定");
				return false;

			}
			if (password == null) {
				setCurErr("数据库密码为空，请首先指定");
				return false;
			}
			try {
				// 采用驱动的获取连接
				Class.forName(driver);
				conn = DriverManager.getConnection(url, user, password);
				if (conn != null) {
					flag_CONNECTED = true;
				} else {
					setCurErr("连接对象conn为空");
					return false;
				}
			} catch (Exception e) {
				stackTrace(e);
				setCurErr("直连方式下获取连接异常：" + e.getMessage());
				return false;

			}
			break;

		}

		if (flag_CONNECTED) {
			return true;
		} else {
			return false;
		}

	}

	/* 数据库是否连接 */
	public boolean isConnected(){
		return flag_CONNECTED;
	}
	
	/* 断开连接 */
	public boolean disConnect() {
		// Counts as success when nothing is open.
		if (!flag_CONNECTED) {
			say("数据库没有连接，不需要断开");
			return true;
		}
		try {
			conn.close();
			// Cleared only after close succeeds. If close throws, isConnected still reports true.
			// A transaction ends with its connection, so the next connection starts outside one.
			flag_CONNECTED = false;
			flag_TRANSACTION_ON = false;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("断开数据库连接异常：" + e.getMessage());
			return false;
		}
		// This is reached only after close succeeded and the flag was cleared, so it returns true.
		if (!flag_CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/* 启动事务 */
	public boolean startTransaction() {
		if (!flag_CONNECTED) {
			say("数据库没有连接，无法启动事务");
			return false;
		}
		// A second call does not touch the connection; it just reports success.
		if (flag_TRANSACTION_ON) {
			say("事务已经启动");
			return true;
		}
		try {
			// With auto-commit off, each later statement on this connection waits for commit or
			// rollback.
			conn.setAutoCommit(false);
			flag_TRANSACTION_ON = true;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("事务启动异常：" + e.getMessage());
			return false;
		}
		if (flag_TRANSACTION_ON) {
			return true;
		} else {
			return false;
		}
	}

	/* 关闭事务 */
	public boolean stopTransaction() {
		if (!flag_CONNECTED) {
			say("数据库没有连接，无法关闭事务");
			return false;
		}
		if (!flag_TRANSACTION_ON) {
			say("事务已经关闭");
			return true;
		}
		try {
			// In JDBC, switching auto-commit back on in the middle of a transaction commits the
			// pending work.
			conn.setAutoCommit(true);
			flag_TRANSACTION_ON = false;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("事务关闭异常：" + e.getMessage());
			return false;
		}
		if (!flag_TRANSACTION_ON) {
			return true;
		} else {
			return false;
		}
	}

	/* 提交事务 */
	public boolean commit() {
		if (!flag_CONNECTED) {
			say("数据库没有连接，无法提交事务");
			return false;
		}
		// Both commit and rollback require startTransaction to have succeeded first; in
		// auto-commit mode they return false.
		if (!flag_TRANSACTION_ON) {
			say("事务已经关闭，无法提交事务");
			return false;
		}
		boolean flag = false;
		try {
			conn.commit();
			flag = true;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("事务提交异常：" + e.getMessage());
			flag = false;
		}
		return flag;
	}

	/* 回滚事务 */
	public boolean rollback() {
		if (!flag_CONNECTED) {
			say("数据库没有连接，无法回滚事务");
			return false;
		}
		if (!flag_TRANSACTION_ON) {
			say("事务已经关闭，无法回滚事务");
			return false;
		}
		boolean flag = false;
		try {
			conn.rollback();
			flag = true;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("事务提交异常：" + e.getMessage());
			flag = false;
		}
		return flag;
	}

	/* 获取当前连接对象 */
	public Connection getConn() {
		// Is null before the first successful connect. After disConnect it still returns the
		// closed connection object.
		return conn;
	}

	/* 设置最大返回行数 */
	public void setMaxRows(int count) {
		// These three setters only store their values. query reads them for each new Statement, so
		// changes affect later queries only, and update ignores them.
		query_MaxRows = count;
	}

	/* 设置最大的一次性获取行数 */
	public void setFetchSize(int count) {
		query_FetchSize = count;
	}

	/* 设置超时时间 */
	public void setTimeOutSeconds(int count) {
		query_TimeOutSeconds = count;
	}

	/* 提交查询 */
	public ResultSet query(String sql) {
		if (!flag_CONNECTED) {
			say("数据库没有连接，无法查询");
			return null;
		}
		ResultSet rs = null;
		try {
			Statement stmt = conn.createStatement();

			/* 设置相关参数 */
			if (query_MaxRows > 0 && query_FetchSize > 0) {
				// 两个值都设置时，fetchSize不超过maxRows
				stmt.setMaxRows(query_MaxRows);
				// The fetch size is capped at maxRows. For example, maxRows 100 with fetchSize 500
				// uses a fetch size of 100, while maxRows 100 with fetchSize 50 keeps 50.
				if (query_FetchSize > query_MaxRows)
					stmt.setFetchSize(query_MaxRows);
				else
					stmt.setFetchSize(query_FetchSize);
			} else {
				// If only one of the two values is positive, only that one is applied. A value of
				// 0 or less leaves the driver default in place, and the defaults are -1 and 0.
				if (query_MaxRows > 0)
					stmt.setMaxRows(query_MaxRows);
				if (query_FetchSize > 0)
					stmt.setFetchSize(query_FetchSize);
			}
			// A timeout of 0 or less leaves the driver's own timeout; otherwise the default is 180
			// seconds.
			if (query_TimeOutSeconds > 0) {
				stmt.setQueryTimeout(query_TimeOutSeconds);
			}

			// The ResultSet is returned open, and closing it also closes the Statement. Any failure,
			// including not being connected, yields null, so callers must check for it.
			stmt.closeOnCompletion();
			rs = stmt.executeQuery(sql);
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("查询异常：" + e.getMessage());
			rs = null;
		}

		return rs;
	}

	/* 执行更新 */
	public boolean update(String sql) {
		if (!flag_CONNECTED) {
			say("数据库没有连接，无法更新");
			return false;
		}
		boolean flag = false;
		try {
			// The Statement is closed in finally even if executeUpdate throws. The affected-row
			// count is discarded, so true means only that no exception occurred.
			Statement stmt = conn.createStatement();
			try {
				stmt.executeUpdate(sql);
			} finally {
				stmt.close();
			}
			flag = true;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("查询异常：" + e.getMessage());
			flag = false;
		}
		return flag;
	}

	/* 创建表 */
	public boolean createTable(String sql) {
		return update(sql);
	}

	/* 获取表字段 */
	public String[] getColNames(String table) {
		try {
			// The table name is pasted into the SQL as given. Only the metadata is read and no
			// rows are fetched.
			String sql = "select * from " + table;
			ResultSet rs = query(sql);
			// query has already reported the cause, either through say when not connected or
			// through setCurErr, so null is returned with nothing more recorded.
			if (rs == null)
				return null;

			ResultSetMetaData mt = rs.getMetaData();
			int count = mt.getColumnCount();
			String[] array = new String[count];
			for (int i = 0; i < count; i++) {
				// JDBC columns are numbered from 1 and the array from 0. With 3 columns,
				// getColumnName(1..3) fills array[0..2].
				array[i] = new String(mt.getColumnName(i + 1));
			}

			// Because query set closeOnCompletion, closing rs here also closes its Statement.
			rs.close();

			return array;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("获取表字段异常：" + e.getMessage());
			return null;
		}
	}

	/* 获取表字段类型 */
	public String[] getColTypeNames(String table) {
		try {
			String sql = "select * from " + table;
			ResultSet rs = query(sql);
			if (rs == null)
				return null;

			ResultSetMetaData mt = rs.getMetaData();
			int count = mt.getColumnCount();
			String[] array = new String[count];
			for (int i = 0; i < count; i++) {
				// Same flow as getColNames, but it stores each column's database-specific type
				// name.
				array[i] = new String(mt.getColumnTypeName(i + 1));
			}

			rs.close();

			return array;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("获取表字段类型异常：" + e.getMessage());
			return null;
		}
	}

	/* 抽象函数 */

	/* 获取当前所有的表 */
	public abstract String[] getTables();

	/* 根据当前用户获取当前所有的表，去掉了系统表 */
	public abstract String[] getUserTables();

	/* 获取某个表所包含的索引 */
	public abstract String[] getIndexes(String table);

	/* 获取某个表的主索引 */
	public abstract String getMainIndex(String table);

	/* 主索引是否为递增 */
	public abstract boolean isMainIndexIdentity(String table);

	/* 对某个表依某个字段创建索引 */
	public abstract boolean createIndex(String tableName, String colName,
			boolean asc_or_desc);

	/*
	 * 向表中添加一个字段 isInit代表是否初始化 initValue表示初始化常量 @因为不同的数据库对初始化的语句不一样
	 * 所以请将初始化语句的结构化放入这些函数 内容如下：' 常量值 '
	 */
	public abstract boolean addField(String table, String field, String type,
			boolean isInit, String initValue);

	/* 获取当前数据库驱动 */
	public String getDriver() {
		return driver;
	}

	/* 获取当前数据源标识参数 */
	public String getJndi() {
		return jndi;
	}

	/* 获取当前数据库密码 */
	public String getPassword() {
		return password;
	}

	/* 获取当前数据库url */
	public String getUrl() {
		return url;
	}

	/* 获取当前数据库user */
	public String getUser() {
		return user;
	}

	/* 设置数据库驱动 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/* 设置数据源 */
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	/* 设置数据库密码 */
	public void setPassword(String password) {
		this.password = password;
	}

	/* 设置数据库url */
	public void setUrl(String url) {
		this.url = url;
	}

	/* 设置数据库user */
	public void setUser(String user) {
		this.user = user;
	}

	/* 设置连接模式，通过jndi或是直连 */
	public void setConnMode(byte connMode) {
		// Any byte is stored here. Only Params.use_DATASOURCE or Params.use_DRIVER_AND_URL gets
		// past connect.
		use_DATASOURCE_OR_DRIVER_AND_URL = connMode;
	}

	/* 显示结果集的内容，这些内容通过调用say语句显示 */
	public void showResult(ResultSet rs) {
		// It does not check the connection; it only reads the ResultSet it is given.
		if (rs == null)
			return;
		try {
			ResultSetMetaData mt = rs.getMetaData();
			int count = mt.getColumnCount();
			String title = "";
			for (int i = 0; i < count; i++) {
				// Column names are joined with two spaces, so columns id and name give the header
				// "id  name".
				title += new String(mt.getColumnName(i + 1));
				if (i < count - 1)
					title += "  ";
			}
			say(title);
			while (rs.next()) {
				String str = "";
				for (int i = 0; i < count; i++) {
					// String concatenation turns a SQL NULL, returned by getString as null, into
					// the text "null".
					str += rs.getString(i + 1);
					if (i < count - 1)
						str += "  ";
				}
				say(str);
			}

			// The ResultSet is read to the end and closed, so the caller cannot reuse it.
			rs.close();

			return;
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("获取表字段异常：" + e.getMessage());
			return;
		}
	}
}
