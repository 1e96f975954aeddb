/*
 * Contract for a database helper: connecting, transactions, running queries and updates, reading
 * table, column and index names, creating tables, indexes and fields, and setting JNDI or host,
 * database, user and password plus row limit, fetch size and timeout. Most operations report
 * success as a boolean.
 */
package ssin.dbconnutil;

import java.sql.Connection;
import java.sql.ResultSet;

public interface DbInterface
{
  public boolean connect();

  public boolean disConnect();

  public boolean startTransaction();

  public boolean stopTransaction();

  public boolean commit();

  public boolean rollback();

  public Connection getConn();

  public ResultSet query(String sql);

  public boolean update(String sql);

  public boolean createTable(String sql);

  public String[] getColNames(String table);

  public String[] getTables();

  public String[] getUserTables();

  public String[] getIndexes(String table);

  public boolean createIndex(String tableName, String colName, boolean asc_or_desc);

  public boolean addField(String table, String field, String type, boolean isInit, String initValue);

  public void setJndi(String jndi);

  public void setConnParams(String ip, String dbName, String user, String pass);

  public void showResult(ResultSet rs);
  
  public void setMaxRows(int count);

  public void setFetchSize(int count);

  public void setTimeOutSeconds(int count);
}
