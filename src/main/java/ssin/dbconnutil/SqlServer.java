/*
 * Reads and changes SQL Server schema information through the query and update methods inherited
 * from BasicDb, turning rows from sysobjects, sysindexes and INFORMATION_SCHEMA into string arrays
 * or booleans. Every public method first checks the inherited flag_CONNECTED and gives up with a
 * console message when it is false. Any exception goes to stackTrace and setCurErr before null or
 * false is returned. createIndex and getIndexes share the MyI_ name prefix, and
 * isMainIndexIdentity builds on getMainIndex, so changing either convention affects both sides.
 */
package ssin.dbconnutil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps microsoft sqlserver database's table and index operations.<br>
 * 这个类封装了MSSQLSERVER数据库的表和索引操作。
 */

public class SqlServer extends BasicDb
{
	/**
	 *  Get all tables of the connected Database, include system tables<br>
	 *  获取所连接数据库的所有表，包括系统表
	 */
	@Override
	public String[] getTables()
	{
		// No query is attempted without a connection; the caller gets null, the same value as for
		// an empty result or a failure.
		if (!this.flag_CONNECTED)
		{
			say("数据库没有连接");
			return null;
		}
		String[] s = null;
		List<String> tables = null;
		try
		{
			tables = new ArrayList<String>();
			// 只要用户表(U)和系统表(S)，不要视图、存储过程、约束、触发器等对象
			String sql = "select name from sysobjects where xtype in ('U','S')";
			ResultSet rs = this.query(sql);
			while(rs.next())
			{
				tables.add(rs.getString(1));
			}
			rs.close();
			// An empty result gives null rather than a zero-length array, so callers must test for
			// null whether the database is empty, disconnected or failing.
			if (tables.size()==0) return null;
			int uboundI = tables.size();
			s = new String[uboundI];
			for (int i=0;i<uboundI ;i++ )
			{
				s[i] = new String(tables.get(i));
			}
			tables.clear();
			tables = null;
			return s;
		}
		catch(Exception e)
		{
			// The exception is logged and its message stored through setCurErr; s is reset so the
			// method ends with null.
			this.stackTrace(e);
			this.setCurErr("获取数据库表信息异常：" + e.getMessage());
			s = null;
		}
		return s;
	}

	/**
	 *  Get the names of all indexes on the table
	 *  which are named like "MyI_[table]_[column]",
	 *  such as "MyI_Lays_clayNo".<br>
	 *  传入一个表名称，获取此表上所有用户自行创建的索引的名称。<br>
	 *  比如创建索引create index MyI_Lays_clayNo on Lays(clayNo)，
	 *  则在得到的结果就是[MyI_Lays_clayNo]
	 */
	@Override
	public String[] getIndexes(String table)
	{
		if (!this.flag_CONNECTED)
		{
			say("数据库没有连接");
			return null;
		}
		String[] s = null;
		List<String> indexes = null;
		try
		{
			indexes = new ArrayList<String>();
			// sysindexes is joined to sysobjects on id so only indexes of the named table are
			// read, and only names starting with MyI_ are kept, matching what createIndex builds;
			// escapeLiteral doubles quotes in the table name so it stays inside the string
			// literal.
			String sql = "select a.name as indexname from sysindexes a,sysobjects c where a.id=c.id and a.name like 'MyI_%' and c.name='"+escapeLiteral(table)+"'";
			ResultSet rs = this.query(sql);
			while(rs.next())
			{
				indexes.add(rs.getString(1));
			}
			rs.close();
			if (indexes.size()==0) return null;
			int uboundI = indexes.size();
			s = new String[uboundI];
			for (int i=0;i<uboundI ;i++ )
			{
				s[i] = new String(indexes.get(i));
			}
			indexes.clear();
			indexes = null;
			return s;
		}
		catch(Exception e)
		{
			this.stackTrace(e);
			this.setCurErr("获取数据库Index信息异常：" + e.getMessage());
			s = null;
		}
		return s;
	}

	/**
	 *  Create an index named like "MyI_[table]_[column]",
	 *  such as "MyI_Lays_clayNo", if the parameter tableName is "Lays" and
	 *  the parameter colName is "clayNo".<br>
	 *  为一个表的一个列建立索引，比如传入Lays和clayNo，那么在Lays表的
	 *  clayNo列上创建的索引名称为[MyI_Lays_clayNo]。<br>
	 */
	@Override
	public boolean createIndex(String tableName,String colName,boolean asc_or_desc)
	{
		if (!this.flag_CONNECTED)
		{
			say("数据库没有连接");
			return false;
		}
		boolean state = false;
		try
		{
			String orderby = "asc";
			// A true flag sorts ascending; for example ("Lays", "clayNo", false) builds create
			// index MyI_Lays_clayNo on Lays (clayNo desc).
			if (!asc_or_desc)
			{
				orderby = "desc";
			}
			String s_createIndex = "create index MyI_"+tableName+"_"+colName+" on "+tableName+" ("+colName+" "+orderby+")";
			// The result is whatever update reports; an exception while building or running the
			// statement yields false.
			state = this.update(s_createIndex);
		}
		catch(Exception e)
		{
			this.stackTrace(e);
			this.setCurErr("增加Index异常：" + e.getMessage());
			state = false;
		}
		return state;
	}

	/**
	 *  Add a field into a table, if the field exists, then do nothing.
	 *  Some parameters are needed as follows :<br>
	 *  1. Table name<br>
	 *  2. Field name<br>
	 *  3. The type and length of the field such as "char(5)"<br>
	 *  4. If the field should be initialized<br>
	 *  5. The value to init the field<br>
	 *  Returns false if an exception occurs<br>
	 *  向一个数据库表中添加一个字段，如果已经存在，则不做任何处理。<br>
	 *  需要实现以下几个参数输入：<br>
	 *  1. 数据库表名称<br>
	 *  2. 要添加的字段名称<br>
	 *  3. 字段类型[长度]，如char(5)<br>
	 *  4. 添加新字段之后，是否需要对此字段做初始化<br>
	 *  5. 初始化的时候字段的值<br>
	 *  如果发生异常，返回false
	 */
	@Override
	public boolean addField(String table,String field,String type,boolean isInit,String initValue)
	{
		if (!this.flag_CONNECTED)
		{
			say("数据库没有连接");
			return false;
		}
		boolean state = false;
		try
		{
			// The column list is read first, so an existing field leaves the table untouched and
			// still counts as success.
			String[] s_col = this.getColNames(table);
			if (!this.isInArray(s_col, field))
			{
				say("表 "+table+" 中 "+field+" 字段不存在，建立......");
				// The column is declared nullable so existing rows can take it without a default;
				// initValue later goes into the update text without quotes, so a string value must
				// already carry them, e.g. "'N'" gives set flag='N'.
				String s_sql_addField = "alter table "+table+" add "+field+" "+type+" null";
				if (this.update(s_sql_addField))
				{
					say("字段添加成功！");
					if (isInit)
					{
						say("开始赋默认值 "+initValue+" ......");
						String s_update = "update "+table+" set "+field+"="+initValue;
						if (this.update(s_update))
						{
							say("赋值成功！");
						}
						else
						{
							say("赋值失败！");
						}
					}
				}
				else
				{
					say("字段建立失败！");
				}
			}
			// true means only that no exception was thrown; a failed alter or update is reported
			// through say and does not change the result.
			state = true;
		}
		catch(Exception e)
		{
			this.stackTrace(e);
			this.setCurErr("增加Index异常：" + e.getMessage());
			state = false;
		}
		return state;
	}

	/**
	 *  Get all the names of 'user' tables of the connected Database, not include system tables<br>
	 *  获取数据库中属于用户的表，不包括MSSQLSERVER自己创建的表
	 */
	@Override
	public String[] getUserTables()
	{
		if (!this.flag_CONNECTED)
		{
			say("数据库没有连接");
			return null;
		}
		String[] s = null;
		List<String> tables = null;
		try
		{
			tables = new ArrayList<String>();
			// All objects are fetched with their type code and filtered in Java instead of in the
			// SQL.
			String sql = "select name,xtype from sysobjects";
			ResultSet rs = this.query(sql);
			String name = null;
			String xtype = null;
			while(rs.next())
			{
				name = rs.getString("name");
				xtype = rs.getString("xtype");
				// xtype is a two-character code, so a user table comes back as U followed by a
				// blank; startsWith matches it where equals("U") would not.
				if (xtype.startsWith("U"))
				{
					tables.add(name);
				}
			}
			rs.close();
			if (tables.size()==0) return null;
			int uboundI = tables.size();
			s = new String[uboundI];
			for (int i=0;i<uboundI ;i++ )
			{
				s[i] = new String(tables.get(i));
			}
			tables.clear();
			tables = null;
			return s;
		}
		catch(Exception e)
		{
			this.stackTrace(e);
			this.setCurErr("获取数据库表信息异常：" + e.getMessage());
			s = null;
		}
		return s;
	}

	/**
	 *  Get the main index column's name of the pointed table<br>
	 *  获取表的主键列的名称
	 */
	@Override
	public String getMainIndex(String table)
	{
		if (!this.flag_CONNECTED)
		{
			say("数据库没有连接");
			return null;
		}
		String result = null;
		try
		{
			String strCol = null;
			// Key-column rows for the table are scanned and the first whose constraint name starts
			// with PK is taken, so the result relies on that naming; for a key over several
			// columns only the first such row returned is used.
			String strSql = "SELECT COLUMN_NAME,CONSTRAINT_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_NAME='"+escapeLiteral(table)+"'";
			ResultSet rs = this.query(strSql);
			while (rs.next())
			{
				if (rs.getString("CONSTRAINT_NAME").startsWith("PK"))
				{
					strCol = rs.getString("COLUMN_NAME");
					break;
				}
			}
			rs.close();
			rs = null;
			result = strCol;
		}
		catch(Exception e)
		{
			this.stackTrace(e);
			this.setCurErr("获取数据库Index信息异常：" + e.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 *  Check whether the type of the main index of the pointed table are INT AUTO-INCREMENT<br>
	 *  检查指定表的主键类型是不是自动增量
	 */
	@Override
	public boolean isMainIndexIdentity(String table)
	{
		String mainIndexCol = this.getMainIndex(table);
		// getMainIndex performs the connection check, so a missing connection also ends here with
		// false.
		if (mainIndexCol==null) return false;
		boolean result = false;
		try
		{
			// COLUMNPROPERTY returns 1 for an identity column, 0 for any other and NULL for an
			// unknown table or column; getInt turns NULL into 0, so only 1 gives true.
			String strSql = "SELECT COLUMNPROPERTY(OBJECT_ID('"+escapeLiteral(table)+"'),'"+escapeLiteral(mainIndexCol)+"','IsIdentity')";
			ResultSet rs = this.query(strSql);
			if (rs.next() && rs.getInt(1)==1)
			{
				result = true;
			}
			rs.close();
			rs = null;
		}
		catch(Exception e)
		{
			this.stackTrace(e);
			this.setCurErr("判断主键是否自动增异常：" + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. a'b
	 * becomes a''b; null passes through as null.
	 */
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
