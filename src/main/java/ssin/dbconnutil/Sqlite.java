package ssin.dbconnutil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 实现：表与索引取自 sqlite_master 和 PRAGMA，结果形式与 MySql 相同
 */
public class Sqlite extends BasicDb
{
	@Override
	public boolean addField(String table,String field,String type,boolean isInit,String initValue)
	{
		if (!this.flag_CONNECTED) {
			say("数据库没有连接");
			return false;
		}
		// A failed column read stops here with false before any alter is tried.
		String[] cols = getColNames(table);
		if (cols == null) {
			return false;
		}
		if (!isInArray(cols, field)) {
			say("表 " + table + " 中 " + field + " 字段不存在，建立......");
			if (update("alter table " + table + " add column " + field + " " + type)) {
				say("字段添加成功！");
				if (isInit) {
					// initValue goes into the update text unquoted, so string values must carry
					// their own quotes.
					say(update("update " + table + " set " + field + "=" + initValue) ? "赋值成功！" : "赋值失败！");
				}
			} else {
				say("字段建立失败！");
			}
		}
		return true;
	}

	@Override
	public boolean createIndex(String tableName,String colName,boolean asc_or_desc)
	{
		if (!this.flag_CONNECTED) {
			say("数据库没有连接");
			return false;
		}
		String order = asc_or_desc ? "asc" : "desc";
		return update("create index MyI_" + tableName + "_" + colName + " on " + tableName + " (" + colName + " " + order + ")");
	}

	@Override
	public String[] getIndexes(String table)
	{
		String[] array = getStrings("PRAGMA index_list(" + table + ")", "name");
		if (array == null || array.length == 0) {
			return null;
		}
		return array;
	}

	@Override
	public String getMainIndex(String table)
	{
		String[] col = getMainIndexAndType(table);
		return col == null ? null : col[0];
	}

	@Override
	public String[] getTables()
	{
		return noneAsEmpty(getStrings("select name from sqlite_master where type='table' order by name", "name"));
	}

	@Override
	public String[] getUserTables()
	{
		// escape '\' makes the underscore literal, so only names beginning with sqlite_ are
		// dropped; without it a table named sqliteXlog would also be excluded.
		return noneAsEmpty(getStrings("select name from sqlite_master where type='table' and name not like 'sqlite\\_%' escape '\\' order by name", "name"));
	}

	/**
	 * INTEGER PRIMARY KEY 即 rowid，插入时自动递增
	 */
	@Override
	public boolean isMainIndexIdentity(String table)
	{
		String[] col = getMainIndexAndType(table);
		// Only a column declared exactly INTEGER, in any case, aliases the rowid; INT or BIGINT
		// keys do not auto-increment this way.
		return col != null && "INTEGER".equalsIgnoreCase(col[1]);
	}

	// 主键第一列的名字和声明类型
	private String[] getMainIndexAndType(String table) {
		if (!this.flag_CONNECTED) {
			say("数据库没有连接");
			return null;
		}
		String[] col = null;
		try {
			ResultSet rs = query("PRAGMA table_info(" + table + ")");
			while (rs.next()) {
				// pk holds the column's position in the primary key and 0 for non-key columns, so
				// pk 1 picks the first key column.
				if (rs.getInt("pk") == 1) {
					col = new String[] { rs.getString("name"), rs.getString("type") };
					break;
				}
			}
			rs.close();
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("获取数据库Index信息异常：" + e.getMessage());
			col = null;
		}
		return col;
	}

	// 查询结果某一列的全部值
	private String[] getStrings(String sql, String colName) {
		if (!this.flag_CONNECTED) {
			say("数据库没有连接");
			return null;
		}
		try {
			List<String> list = new ArrayList<String>();
			ResultSet rs = query(sql);
			while (rs.next()) {
				list.add(rs.getString(colName));
			}
			rs.close();
			return list.toArray(new String[list.size()]);
		} catch (Exception e) {
			stackTrace(e);
			setCurErr("获取数据库信息异常：" + e.getMessage());
			return null;
		}
	}

	// 与 MySql 相同：没有表时返回 {""}
	private String[] noneAsEmpty(String[] array) {
		if (array != null && array.length == 0) {
			// {""} keeps "no tables" distinct from null, which getStrings returns on failure or
			// without a connection.
			return new String[] { "" };
		}
		return array;
	}
}
