/*
 * MySQL forms of the schema calls of BasicDb, built from SHOW and ALTER statements run through the
 * inherited query and update. Each public method first checks flag_CONNECTED and, when not
 * connected, says a message and returns null or false; isMainIndexIdentity gets this through
 * getMainIndex. Exceptions are logged with stackTrace and stored through setCurErr, and the method
 * then returns null or false.
 */
package ssin.dbconnutil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ssin.util.MyStringUtil;

public class MySql extends BasicDb
{
  /**
   * One entry per SHOW TABLES row; an empty database gives a single empty string, while null means
   * not connected or an error.
   */
  public String[] getTables()
  {
    if (!this.flag_CONNECTED) {
      say("数据库没有连接");
      return null;
    }
    String[] array = null;

    try
    {
      List<String> list = new ArrayList<String>();
      String sql = "show tables";
      ResultSet rs = query(sql);
      while (rs.next()) {
        list.add(rs.getString(1));
      }
      rs.close();
      if (list.size() == 0)
        return new String[] { "" };
      int size = list.size();
      array = new String[size];
      for (int i = 0; i < size; i++) {
        array[i] = new String(list.get(i));
      }
      list.clear();
      list = null;
    }
    catch (Exception e) {
      stackTrace(e);
      setCurErr("获取数据库表信息异常：" + e.getMessage());
      array = null;
    }
    return array;
  }

  /**
   * One entry per SHOW INDEX row, so a key over two columns appears twice; no rows gives null,
   * unlike getTables.
   */
  public String[] getIndexes(String table) {
    if (!this.flag_CONNECTED) {
      say("数据库没有连接");
      return null;
    }
    String[] array = null;
    try {
      List<String> list = new ArrayList<String>();
      String sql = "show index from " + table;
      ResultSet rs = query(sql);
      while (rs.next()) {
        list.add(rs.getString("Key_name"));
      }
      rs.close();
      if (list.size() == 0)
        return null;
      int size = list.size();
      array = new String[size];
      for (int i = 0; i < size; i++) {
        array[i] = new String(list.get(i));
      }
      list.clear();
      list = null;
    }
    catch (Exception e) {
      stackTrace(e);
      setCurErr("获取数据库Index信息异常：" + e.getMessage());
      array = null;
    }
    return array;
  }

  /**
   * true gives asc; ("orders", "created", false) runs "alter table orders add index (created
   * desc)".
   */
  public boolean createIndex(String tableName, String colName, boolean asc_or_desc)
  {
    if (!this.flag_CONNECTED) {
      say("数据库没有连接");
      return false;
    }
    boolean flag = false;
    try {
      String order = "asc";
      if (!asc_or_desc) {
        order = "desc";
      }
      String sql = "alter table " + tableName + " add index (" + colName + " " + order + ")";
      flag = update(sql);
    } catch (Exception e) {
      stackTrace(e);
      setCurErr("增加Index异常：" + e.getMessage());
      flag = false;
    }
    return flag;
  }

  /**
   * Adds the column only when getColNames lacks it, then optionally sets every row to initValue.
   * initValue goes into the SQL unquoted, so ("user", "age", "int", true, "0") runs "update user
   * set age=0". The result is true whenever no exception occurs, even when the field already
   * exists or a statement fails.
   */
  public boolean addField(String table, String field, String type, boolean isInit, String initValue)
  {
    if (!this.flag_CONNECTED) {
      say("数据库没有连接");
      return false;
    }
    boolean flag = false;
    try {
      String[] cols = getColNames(table);
      if (!isInArray(cols, field)) {
        say("表 " + table + " 中 " + field + " 字段不存在，建立......");
        String sql = "alter table " + table + " add column " + field + " " + type + " ";
        if (update(sql)) {
          say("字段添加成功！");
          if (isInit) {
            say("开始赋默认值 " + initValue + " ......");
            sql = "update " + table + " set " + field + "=" + initValue;
            if (update(sql))
              say("赋值成功！");
            else {
              say("赋值失败！");
            }
          }
        }
        else {
          say("字段建立失败！");
        }
      }
      flag = true;
    } catch (Exception e) {
      stackTrace(e);
      setCurErr("增加Index异常：" + e.getMessage());
      flag = false;
    }
    return flag;
  }

  /**
   * Delegates to getTables, so both return the same list.
   */
  public String[] getUserTables()
  {
    return getTables();
  }

  /**
   * Returns the column of the first row whose Key_name starts with PRIMARY, so a composite key
   * yields only that one column; null when there is no primary key.
   */
  public String getMainIndex(String table) {
    if (!this.flag_CONNECTED) {
      say("数据库没有连接");
      return null;
    }
    String str = null;
    try {
      String sql = "show index from " + table;
      ResultSet rs = query(sql);
      while (rs.next()) {
        if (rs.getString("Key_name").startsWith("PRIMARY")) {
          str = rs.getString("Column_name");
          break;
        }
      }
      rs.close();
    }
    catch (Exception e) {
      stackTrace(e);
      setCurErr("获取数据库Index信息异常：" + e.getMessage());
      str = null;
    }
    return str;
  }

  /**
   * The primary key only gates the check; the scan then stops at the first column of any name
   * whose Extra holds auto_increment.
   */
  public boolean isMainIndexIdentity(String table) {
    String mainIndex = getMainIndex(table);
    if (mainIndex == null) {
      return false;
    }

    boolean flag = false;
    try {
      String sql = "SHOW COLUMNS FROM " + table;
      ResultSet rs = query(sql);
      while (rs.next()) {
        String extra = rs.getString("Extra");
        // Columns with empty or missing Extra are passed over.
        if ((extra == null) || (extra.equals("")) || (!MyStringUtil.isStr1ExistInStr2("auto_increment", extra))) {
        }
        else {
          flag = true;
          break;
        }
      }
      rs.close();
    }
    catch (Exception e) {
      stackTrace(e);
      setCurErr("判断主键是否自动增异常：" + e.getMessage());
      flag = false;
    }
    return flag;
  }
}
