/*
 * Maps a database type code to its JDBC driver class and connection URL; a code matching no case
 * gives null from both methods.
 */
package ssin.dbconnutil;

public class Params
{
  public static final byte db_Mysql = 1;
  public static final byte db_SqlServer = 2;
  public static final byte db_SqlServer2005 = 3;
  public static final byte db_Sqlite = 4;
  public static final byte use_DATASOURCE = 1;
  public static final byte use_DRIVER_AND_URL = 2;

  public static String getUrl(byte dbType, String ip, String dbName)
  {
    String url = null;
    switch (dbType) {
    case db_Mysql:
      url = "jdbc:mysql://" + ip + "/" + dbName + "?useUnicode=true&characterEncoding=GBK&autoReconnect=true";
      break;
    case db_SqlServer:
      url = "jdbc:microsoft:sqlserver://" + ip + ":1433;DatabaseName=" + dbName + ";SelectMethod=cursor";
      break;
    case db_SqlServer2005:
      url = "jdbc:sqlserver://" + ip + ":1433;DatabaseName=" + dbName + ";SelectMethod=cursor";
      break;
    case db_Sqlite:
      url = "jdbc:sqlite:" + dbName;
      break;
    }
    return url;
  }

  public static String getDriver(byte dbType)
  {
    String driver = null;
    switch (dbType) {
    case db_Mysql:
      driver = "com.mysql.jdbc.Driver";
      break;
    case db_SqlServer:
      driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
      break;
    case db_SqlServer2005:
      driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
      break;
    case db_Sqlite:
      driver = "org.sqlite.JDBC";
      break;
    }
    return driver;
  }
}
