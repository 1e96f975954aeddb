/*
 * Wraps one BasicDb subclass, chosen from a database-type byte defined in Params, and forwards its
 * connection, query, transaction and metadata calls to it unchanged. The constructors pick the
 * subclass, and two of them also fill in settings. The JNDI constructor switches to data-source
 * mode, and the five-argument constructor switches to direct mode with a driver and URL that
 * Params builds from the type. All connection state, including errors and transaction flags, lives
 * in the wrapped object, so this object adds no state beyond the type byte.
 */
package ssin.dbconnutil;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * 
 * 数据库连接工具包，采用多态：DbInterface：主要接口 BasicDb：基本实现。 数据库实现类 SqlServer ---基于Sql Server数据库的实现类 MySql ---基于MySql数据库的实现类 Sqlite ---基于Sqlite
 * 
 */
public class Conn implements DbInterface {

	// 基本实现类
	private BasicDb basic;

	// 当前的数据库类型
	private byte curDbType = 0;

	/* 构造函数一 */
	public Conn(byte dbType) {
		basic = null;
		curDbType = dbType;
		// This constructor handles four types, and SqlServer2005 shares the SqlServer class. Any
		// other byte leaves basic null, so the first later call throws NullPointerException.
		switch (curDbType) {
		case Params.db_Mysql:
			basic = new MySql();
			break;
		case Params.db_SqlServer:
			basic = new SqlServer();
			break;
		case Params.db_SqlServer2005: // 同样使用SqlServer实现
			basic = new SqlServer();
			break;
		case Params.db_Sqlite:
			basic = new Sqlite();
			break;
		}
	}

	/* 设置连接参数，使用直连模式 */
	public void setConnParams(String ip, String dbName, String user,
			String pass) {
		// Forces direct mode. The driver and URL are derived by Params from curDbType.
		basic.setConnMode(Params.use_DRIVER_AND_URL);
		basic.setDriver(Params.getDriver(curDbType));
		basic.setUrl(Params.getUrl(curDbType, ip, dbName));
		basic.setUser(user);
		basic.setPassword(pass);

	}

	/* 设置连接参数2，使用直连模式 */
	public void setConnParams2(String url, String driver, String user,
			String pass) {

		// The URL and driver are used exactly as given, and curDbType plays no part.
		basic.setConnMode(Params.use_DRIVER_AND_URL);
		basic.setDriver(driver);
		basic.setUrl(url);
		basic.setUser(user);
		basic.setPassword(pass);
	}

	/* 构造函数二 */
	public Conn(byte dbType, String jndi) {
		basic = null;
		curDbType = dbType;
		// Only MySql and SqlServer are handled here. For any other type basic stays null and the
		// setJndi call below throws NullPointerException.
		switch (curDbType) {
		case Params.db_Mysql:
			basic = new MySql();
			break;
		case Params.db_SqlServer:
			basic = new SqlServer();
			break;
		}
		// Also switches the connection mode to the data source.
		setJndi(jndi);
	}

	/* 构造函数三 */
	public Conn(byte dbType, String ip, String dbName, String user, String pass) {
		basic = null;
		curDbType = dbType;
		// The same two types as the JNDI constructor. Any other type leaves basic null, so
		// setConnParams throws NullPointerException.
		switch (curDbType) {
		case Params.db_Mysql:
			basic = new MySql();
			break;
		case Params.db_SqlServer:
			basic = new SqlServer();
			break;
		}
		setConnParams(ip, dbName, user, pass);
	}

	/* 连接 */
	public boolean connect() {
		// On false, showLastErr on the wrapped object does not apply here. The reason has been
		// logged, and only connect's own failures record it through setCurErr.
		return basic.connect();
	}

	/* 是否连接 */
	public boolean isConnected() {
		return basic.isConnected();
	}

	/* 断开连接 */
	public boolean disConnect() {
		return basic.disConnect();
	}

	/* 启动事务 */
	public boolean startTransaction() {
		return basic.startTransaction();
	}

	/* 停止事务 */
	public boolean stopTransaction() {
		return basic.stopTransaction();
	}

	/* 提交事务 */
	public boolean commit() {
		return basic.commit();
	}

	/* 回滚事务 */
	public boolean rollback() {
		return basic.rollback();
	}

	/* 获取连接 */
	public Connection getConn() {
		return basic.getConn();
	}

	/* 设置最大查询结果行数，不大于0表示使用数据库默认值 */
	public void setMaxRows(int count) {
		basic.setMaxRows(count);
	}

	/* 设置最大的一次性获取行数 */
	public void setFetchSize(int count) {
		basic.setFetchSize(count);
	}

	/* 设置超时时间 */
	public void setTimeOutSeconds(int count) {
		basic.setTimeOutSeconds(count);
	}

	/* 提交查询 */
	public ResultSet query(String sql) {
		// Returns null on any failure. The open ResultSet also owns its Statement, so closing it
		// releases both.
		return basic.query(sql);
	}

	/* 更新 */
	public boolean update(String sql) {
		return basic.update(sql);
	}

	/* 创建表 */
	public boolean createTable(String sql) {
		return basic.createTable(sql);
	}

	/* 获取表字段 */
	public String[] getColNames(String table) {
		return basic.getColNames(table);
	}

	/* 获取表字段类型 */
	public String[] getColTypeNames(String table) {
		return basic.getColTypeNames(table);
	}

	/* 主索引是否为递增 */
	public boolean isMainIndexIdentity(String table) {
		return basic.isMainIndexIdentity(table);
	}

	/* 获取当前所有的表 */
	public String[] getTables() {
		return basic.getTables();
	}

	/* 获取某个表所包含的索引 */
	public String[] getIndexes(String table) {
		return basic.getIndexes(table);
	}

	/* 获取某个表的主索引 */
	public String getMainIndex(String table) {
		return basic.getMainIndex(table);
	}

	/* 对某个表依某个字段创建索引 */
	public boolean createIndex(String tableName, String colName,
			boolean asc_or_desc) {
		return basic.createIndex(tableName, colName, asc_or_desc);
	}

	/*
	 * 向表中添加一个字段 isInit代表是否初始化 initValue表示初始化常量
	 */
	public boolean addField(String table, String field, String type,
			boolean isInit, String initValue) {
		return basic.addField(table, field, type, isInit, initValue);
	}

	/* 设置数据源标识，使用连接池模式 */
	public void setJndi(String jndi) {
		// Each settings call resets the mode, so whichever of setJndi or setConnParams runs last
		// decides how connect behaves.
		basic.setConnMode(Params.use_DATASOURCE);
		basic.setJndi(jndi);
	}

	/* 显示结果 */
	public void showResult(ResultSet rs) {
		// The wrapped method reads rs to the end and closes it.
		basic.showResult(rs);
	}

	/* 获取当前登录用户的所有表,去除了系统表 */
	public String[] getUserTables() {
		return basic.getUserTables();
	}
}
