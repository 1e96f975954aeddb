/*
 * Checks every table of the current database with CHECK TABLE and runs REPAIR TABLE on each one
 * not reported OK, through a SqlConn set beforehand with setConn. repair() tests the MySQL flag,
 * the connection and the inProcess flag. It then hands off to doRepair, which reads the table
 * names with SHOW TABLES and walks them one by one, sleeping before each. Progress lines go into
 * processInfos, which getProcessInfos copies out under the same lock so another thread can poll
 * it. The last line of a finished run is "over", and getInstance creates the shared instance on
 * first use.
 */
package ssin.mysqldump;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import ssin.hibernate.SqlConn;
import ssin.util.Log;

public class MySqlRepair {
	
	// 每个表修复前延迟的毫秒数目
	public static long repair_sept_time = 200;
	
	/**
	 * When false, repair() only records an error line and returns.
	 */
	public static boolean isMysql = true;
	
	private static MySqlRepair instance = null;
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static MySqlRepair getInstance()
	{
		if (instance == null)
		{
			instance = new MySqlRepair();
		}
		
		return instance;
	}
	
	private MySqlRepair()
	{
		inProcess = false;
		processInfos = new ArrayList<String>();
		tableNames = new ArrayList<String>();
		timer = new Timer();
		conn = null;
	}
	
	private SqlConn conn;
	public void setConn(SqlConn conn)
	{
		this.conn = conn;
	}
	public void stopTimer()
	{
		this.timer.cancel();
	}
	
	private boolean inProcess = false;
	private List<String> processInfos;
	private List<String> tableNames;
	
	private Timer timer;
	
	private void addProcessInfo(String info)
	{
		synchronized(this.processInfos)
		{
			this.processInfos.add(info);
			Log.info(info, this.getClass());
		}
	}
	
	
	
	public void repair()
	{
		if(!MySqlRepair.isMysql)
		{
			this.processInfos.clear();
			this.addProcessInfo("Error: Database must be Mysql.");
			return;
		}
		
		if(conn == null)
		{
			this.processInfos.clear();
			this.addProcessInfo("Error: must set a sql conn to this repair object.");
			return;
		}
		
		// A call made while a run is under way returns at once, leaving that run's messages in
		// place.
		if(inProcess)
		{
			return;
		}
		
		// Cleared only after all guards pass, so a rejected call during a run never wipes the
		// running messages.
		this.processInfos.clear();
		
		// doRepair runs on the caller's thread and returns only after every table has been
		// handled.
		this.doRepair();
	}
	
	private void doRepair()
	{
		Log.info("start to repair mysql database..........", this.getClass());
		this.inProcess = true;
		
		// 每次修复都重新读取当前连接的表名
		if (!this.getTableNames())
		{
			inProcess = false;
			return;
		}
		int size = this.tableNames.size();
		
		this.addProcessInfo("Start to repair Database, table count is "+size);
		
		int repairedCount = 0;
		String tn = null;
		for(int i=0; i<size; i++)
		{
			tn = this.tableNames.get(i);
			// repairTable returns true only for tables it actually repaired, so tables already OK
			// are not counted.
			if(this.repairTable(tn))
				repairedCount++;
		}

		this.addProcessInfo("Repair Finished. "+repairedCount+" Tables Repaired.");
		// The "over" line marks the end of a run for readers of getProcessInfos.
		this.addProcessInfo("over");
		inProcess = false;
		Log.info("mysql repair finished", this.getClass());
	}
	
	public String[] getProcessInfos()
	{
		synchronized(this.processInfos)
		{
			Object[] array = processInfos.toArray();
			
			// Returns null, not an empty array, when no message has been recorded yet.
			if(array == null || array.length == 0)
			{
				return null;
			}
			else
			{
				String[] strings = new String[array.length];
				for(int i=0; i<strings.length; i++)
				{
					strings[i] = array[i].toString();
				}
				
				return strings;
			}
		}		
	}
	
	private boolean getTableNames()
	{
		String sql = "show tables";

		ResultSet rs = null;
		if(conn == null)
			return false;
		
		boolean flag = false;
		
		try
		{
			// Emptied before the query so that a failed read never leaves names from an earlier
			// run.
			this.tableNames.clear();
			
			rs = conn.query(sql);

			while(rs.next())
			{
				// SHOW TABLES yields one column, and column 1 is the table name.
				this.tableNames.add(rs.getString(1));
			}
			rs.close();	
			flag = true;
		}
		catch(Exception e)
		{
			flag = false;
			this.addProcessInfo("Get table name error: "+e.getMessage());
			this.tableNames.clear();
		}
		
		return flag;
	}
	

	
	private boolean isTableOKBySelect(String tn)
	{
		String sql = null;
		ResultSet rs = null;
		
		boolean isOk = false;
		
		try
		{
			sql = "select * from "+tn+" limit 30";
			rs = conn.query(sql);
			rs.next();
			rs.close();
			isOk = true;
		}
		catch(Exception e)
		{
			Log.info("MysqlRepair->repairTable->isOk Error: "+e.getMessage(), this.getClass());
			isOk = false;
		}
		
		return isOk;
		
	}
	
	private boolean isTableOkByCheck(String tn)
	{
		String sql = null;
		ResultSet rs = null;
		
		boolean isOk = false;
		
		try
		{
			sql = "check table "+tn;
			
			this.addProcessInfo(sql);
			
			rs = conn.query(sql);
			
			/* 
			 * 返回结果格式如下
			 Table	Op	Msg_type	Msg_text
			 ssin_GpsData	check	status	OK
			 */
			
			String str_ok;
			// Passes as soon as any row's Msg_text equals OK, ignoring case; no such row, or a
			// query error, counts as not OK and leads to a repair.
			while(rs.next())
			{
				str_ok = rs.getString("Msg_text");
				if(str_ok != null && str_ok.equalsIgnoreCase("OK"))
				{
					isOk = true;
					break;
				}
			}
			rs.close();	
			
		}
		catch(Exception e)
		{
			Log.info("MysqlRepair->repairTable->isOk Error: "+e.getMessage(), this.getClass());
			isOk = false;
		}
		
		return isOk;
	}
	
	private boolean repairTable(String tn)
	{
		if(conn == null)
			return false;
		
		try {
			// An interrupted sleep is ignored and the table is still checked.
			Thread.sleep(repair_sept_time);
		} catch (InterruptedException e) {
			
		}
		
		String sql = null;
		ResultSet rs = null;
		
		boolean isOk = this.isTableOkByCheck(tn);
		
		if(isOk)
		{
			this.addProcessInfo("Table ("+tn+") is ok. No need to repair.");
			// A healthy table returns false so that doRepair does not count it as repaired.
			return false;
		}
		
		boolean flag = false;
		
		this.addProcessInfo("Repairing table '"+tn+"' ......");
		
		try
		{
			sql = "repair table "+tn;
			rs = conn.query(sql);
			
			String str_ok;
			// Same Msg_text test as the check: any OK row marks the repair as successful.
			while(rs.next())
			{
				str_ok = rs.getString("Msg_text");
				if(str_ok != null && str_ok.equalsIgnoreCase("OK"))
				{
					flag = true;
					break;
				}
			}
			
			rs.close();
			
			if(flag)
				this.addProcessInfo("Table ("+tn+") Repaired.");
			else
				this.addProcessInfo("Table ("+tn+") Repair Failed.");
		}
		catch(Exception e)
		{
			flag = false;
			this.addProcessInfo("Table ("+tn+") Repair Error: "+e.getMessage());
		}
		
		return flag;
	}

}
