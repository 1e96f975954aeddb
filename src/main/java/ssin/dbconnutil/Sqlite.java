package ssin.dbconnutil;

public class Sqlite extends BasicDb
{
	@Override
	public boolean addField(String table,String field,String type,boolean isInit,String initValue)
	{
		return false;
	}

	@Override
	public boolean createIndex(String tableName,String colName,boolean asc_or_desc)
	{
		return false;
	}

	@Override
	public String[] getIndexes(String table)
	{
		return null;
	}

	@Override
	public String getMainIndex(String table)
	{
		return null;
	}

	@Override
	public String[] getTables()
	{
		return null;
	}

	@Override
	public String[] getUserTables()
	{
		return null;
	}

	@Override
	public boolean isMainIndexIdentity(String table)
	{
		return false;
	}
}
