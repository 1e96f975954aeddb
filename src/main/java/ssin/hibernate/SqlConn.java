/*
 * Runs plain SQL over the JDBC connection taken from a Hibernate session, and lists or creates
 * indexes on MySQL and SQL Server. Errors are logged and turned into null or false returns instead
 * of being thrown. flag_TRANSACTION_ON records whether startTransaction() turned auto-commit off.
 * commit(), rollback() and stopTransaction() do nothing until it is set, so the expected order is
 * startTransaction, updates, commit or rollback, then stopTransaction. The connection belongs to
 * the session and is never closed here.
 */
package ssin.hibernate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import ssin.util.Log;

/**
 * 拿到Session的Connection后，可以直接用这个来操作SQL
 */
public class SqlConn {
	private Connection conn;
	
	private boolean flag_TRANSACTION_ON;
	
	public SqlConn(Session session){
		conn=session.connection();
		flag_TRANSACTION_ON=false;
	}
	
	/**
	 * The caller must close the returned ResultSet. Null means the statement could not be created
	 * or run.
	 */
	public ResultSet query(String sql){
		ResultSet rs = null;
	    try {
	      Statement stmt = conn.createStatement();
	      // 调用方关闭结果集时语句也关闭
	      stmt.closeOnCompletion();
	      rs = stmt.executeQuery(sql);
	    }
	    catch (Exception e) {
	      Log.error(e,this.getClass());
	      rs = null;
	    }
	    return rs;
	}
	
	/**
	 * Returns true whenever the statement runs, even if it affects no rows.
	 */
	public boolean update(String sql){
	    boolean flag = false;
	    try {
	      Statement stmt = conn.createStatement();
	      try {
	        stmt.executeUpdate(sql);
	      }
	      finally {
	        stmt.close();
	      }
	      flag = true;
	    }
	    catch (Exception e) {
	      Log.error(e,this.getClass());
	      flag = false;
	    }
	    return flag;
	}
	
	/**
	 * Repeated calls do nothing. If turning off auto-commit fails, the flag stays false, so a
	 * later commit() returns false.
	 */
	public void startTransaction(){
	    if (flag_TRANSACTION_ON)
	      return;
	    try {
	      conn.setAutoCommit(false);
	      flag_TRANSACTION_ON = true;
	    }
	    catch (SQLException e) {
	      Log.error(e,this.getClass());
	    }
	}

	/**
	 * 提交失败或不在事务中时返回 false
	 */
	public boolean commit(){
	    if (!flag_TRANSACTION_ON)
	      return false;
	    try {
	      // The transaction mode stays on after a commit. Later updates form a new transaction
	      // until stopTransaction().
	      conn.commit();
	      return true;
	    }
	    catch (SQLException e) {
	    	Log.error(e,this.getClass());
	    	return false;
	    }
	}

	public void rollback(){
	    if (!flag_TRANSACTION_ON)
	      return;
	    try {
	      conn.rollback();
	    }
	    catch (SQLException e) {
	    	Log.error(e,this.getClass());
	    }
	}
	
	public void stopTransaction(){
	    if (!flag_TRANSACTION_ON)
	      return;
	    try {
	      // Under JDBC, turning auto-commit back on in the middle of a transaction commits any
	      // work still pending.
	      conn.setAutoCommit(true);
	      flag_TRANSACTION_ON = false;
	    }
	    catch (SQLException e) {
	    	Log.error(e,this.getClass());
	    }
	}
	
	public String[] getIndexesMysql(String table){
	    String[] array = null;
	    try {
	      List<String> list = new ArrayList<String>();
	      String sql = "show index from " + table;
	      ResultSet rs = query(sql);
	      // If query() failed, rs is null and this call throws; the catch then returns null. SHOW
	      // INDEX returns one row per indexed column, so a multi-column index name appears more
	      // than once.
	      while (rs.next()) {
	        list.add(rs.getString("Key_name"));
	      }
	      rs.close();
	      if (list.size() == 0){
	        return null;
	      }
	      int size = list.size();
	      array = new String[size];
	      for (int i = 0; i < size; ++i) {
	        array[i] = new String(list.get(i));
	      }

	      list.clear();
	      list = null;

	      return array;
	    }
	    catch (Exception e) {
	    	Log.error(e,this.getClass());
	      array = null;
	    }
	    return array;
	}
	
	public boolean createIndexMysql(String tableName, String colName, boolean asc_or_desc){
	    boolean flag = false;
	    try {
	      String order = "asc";
	      if (!asc_or_desc) {
	        order = "desc";
	      }
	      // For example, ("t", "c", false) gives "alter table t add index (c desc)".
	      String sql = "alter table " + tableName + " add index (" + colName + " " + order + ")";
	      flag = update(sql);
	    }
	    catch (Exception e) {
	    	Log.error(e,this.getClass());
	      flag = false;
	    }
	    return flag;
	}
	
	public String[] getIndexesSqlServer(String table){
	    String[] array = null;
	    PreparedStatement ps = null;
	    try {
	      List<String> list = new ArrayList<String>();
	      // Only names starting with MyI_ are listed, which matches the names createIndexSqlServer
	      // builds. The table name is bound as a parameter.
	      String sql = "select a.name as indexname from sysindexes a,sysobjects c where a.id=c.id and a.name like 'MyI_%' and c.name=?";
	      ps = conn.prepareStatement(sql);
	      ps.setString(1, table);
	      ResultSet rs = ps.executeQuery();
	      while (rs.next()) {
	        list.add(rs.getString(1));
	      }
	      rs.close();
	      if (list.size() == 0){
	        return null;
	      }
	      int size = list.size();
	      array = new String[size];
	      for (int i = 0; i < size; ++i) {
	        array[i] = new String(list.get(i));
	      }

	      list.clear();
	      list = null;

	      return array;
	    }
	    catch (Exception e) {
	    	Log.error(e,this.getClass());
	      array = null;
	    }
	    finally {
	      // 关闭语句，也就关闭了它的结果集（中途出错时也关）
	      try {
	        if (ps != null) ps.close();
	      }
	      catch (SQLException e) {
	        Log.error(e,this.getClass());
	      }
	    }
	    return array;
	}

	public boolean createIndexSqlServer(String tableName, String colName, boolean asc_or_desc){
	    boolean flag = false;
	    try {
	      String order = "asc";
	      if (!asc_or_desc) {
	        order = "desc";
	      }
	      // For example, ("orders", "uid", true) gives "create index MyI_orders_uid on orders (uid
	      // asc)".
	      String sql = "create index MyI_" + tableName + "_" + colName + " on " + tableName + " (" + colName + " " + order + ")";
	      flag = update(sql);
	    }
	    catch (Exception e) {
	    	Log.error(e,this.getClass());
	      flag = false;
	    }
	    return flag;
	}
	
	public Connection getConnection(){
		return conn;
	}
}
