package ssin.c3p0;

import java.sql.Connection;
import java.sql.Statement;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import ssin.util.Log;

/**
 * c3p0 连接池：由驱动、url、用户、密码建立；方法都不抛出受检异常
 */
public class ConnPool {
	private ComboPooledDataSource ds;

	public ConnPool(String driver, String url, String user, String password) {
		ds = new ComboPooledDataSource();
		try {
			ds.setDriverClass(driver);
		} catch (Exception e) {
			Log.error(e, ConnPool.class);
		}
		ds.setJdbcUrl(url);
		ds.setUser(user);
		ds.setPassword(password);
	}

	/** 取得一个连接，失败返回null */
	public Connection getConnection() {
		try {
			return ds.getConnection();
		} catch (Exception e) {
			Log.error(e, ConnPool.class);
			return null;
		}
	}

	/** 执行一条更新语句，成功返回true */
	public boolean update(Connection conn, String sql) {
		if (conn == null) {
			return false;
		}
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (Exception e) {
			Log.error(e, ConnPool.class);
			return false;
		}
	}

	/** 把连接交还连接池 */
	public void attemptClose(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			Log.error(e, ConnPool.class);
		}
	}
}
