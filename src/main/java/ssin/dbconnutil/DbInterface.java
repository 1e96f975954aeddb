package ssin.dbconnutil;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Operations a database back end offers: connecting, transactions, queries, updates and schema
 * changes. In MySql, failures give false or null rather than an exception.
 */
public abstract interface DbInterface
{
  public abstract boolean connect();

  public abstract boolean disConnect();

  public abstract boolean startTransaction();

  public abstract boolean stopTransaction();

  public abstract boolean commit();

  public abstract boolean rollback();

  public abstract Connection getConn();

  public abstract ResultSet query(String paramString);

  public abstract boolean update(String paramString);

  public abstract boolean createTable(String paramString);

  public abstract String[] getColNames(String paramString);

  public abstract String[] getTables();

  public abstract String[] getUserTables();

  public abstract String[] getIndexes(String paramString);

  /**
   * The boolean picks the order: true ascending, false descending.
   */
  public abstract boolean createIndex(String paramString1, String paramString2, boolean paramBoolean);

  public abstract boolean addField(String paramString1, String paramString2, String paramString3, boolean paramBoolean, String paramString4);

  public abstract void setJndi(String paramString);

  public abstract void setConnParams(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract void showResult(ResultSet paramResultSet);
  
  public abstract void setMaxRows(int paramInt);

  public abstract void setFetchSize(int paramInt);

  public abstract void setTimeOutSeconds(int paramInt);
}
