/*
 * Backs up a MySQL database, either whole or limited to chosen tables, by building a mysqldump.exe
 * command line and running it through SharedObj.actCMD. The command's output is redirected into a
 * new .sql file. The tool directory and connection settings are set through setters first. Both
 * dump methods check the tool directory and the output folder, then build and run the command, and
 * any line returned by actCMD is taken as failure. On success the file's full path is kept for
 * getLastDumpFilePath.
 */
package ssin.mysqldump;

import java.io.File;
import java.util.List;

import ssin.util.Log;

/**
 * @function mysqldump方式备份。
 * 
 * 配合mysqldump，实现MYSQL，DB的备份功能。
 *
 */
public class MysqlDump {

	/**
	 * @function 备份工具路径。
	 */
	private String dumpToolsDir;
	
	/**
	 * @function 参数。
	 */
	private String paramServerIp = "127.0.0.1";
	private int paramServerPort = 3306;
	private String paramUsername = "root";
	/**
	 * An empty password leaves the -p option out of the command entirely.
	 */
	private String paramPassword = "";
	
	
	
	/**
	 * Set only by a successful dump; reset to null when a dump passes validation and again on any
	 * exception.
	 */
	private String lastDumpFilePath;
	/**
	 * @function 获取最后一次备份的文件绝对路径。
	 * @return 最后一次备份的文件绝对路径，若无备份，则返回null。
	 */
	public String getLastDumpFilePath() {
		return lastDumpFilePath;
	}
	
	public String getDumpToolsDir() {
		return dumpToolsDir;
	}

	public void setDumpToolsDir(String dumpToolsDir) {
		this.dumpToolsDir = dumpToolsDir;
	}

	public String getParamServerIp() {
		return paramServerIp;
	}

	public void setParamServerIp(String paramServerIp) {
		this.paramServerIp = paramServerIp;
	}

	public int getParamServerPort() {
		return paramServerPort;
	}

	public void setParamServerPort(int paramServerPort) {
		this.paramServerPort = paramServerPort;
	}

	public String getParamUsername() {
		return paramUsername;
	}

	public void setParamUsername(String paramUsername) {
		this.paramUsername = paramUsername;
	}

	public String getParamPassword() {
		return paramPassword;
	}

	public void setParamPassword(String paramPassword) {
		this.paramPassword = paramPassword;
	}
	
	public String getDBInfo()
	{
		return paramServerIp+":"+paramServerPort;
	}
	
	private boolean isParamValid()
	{
		// 判断路径是否有效合法
		File dir = new File(dumpToolsDir);
		// dumpToolsDir must name an existing directory that holds mysqldump.exe; both dump methods
		// stop here otherwise.
		if(dir == null || !dir.exists() || !dir.isDirectory())
		{
			Log.error("Directory : " +dumpToolsDir+" is not correct!", this.getClass());
			return false;
		}
		
		File file = new File(dir, "mysqldump.exe");
		
		if(file == null || !file.exists() || !file.isFile())
		{
			Log.error("File : " + dumpToolsDir+"/mysqldump.exe" +" is not correct!", this.getClass());
			return false;
		}

		return true;
	}

	/**
	 * @function 备份
	 * @param dbName 库名
	 * @param outPutDir 生成的备份文件拟存放的文件夹的绝对路径
	 * @return 是否备份成功。
	 */
	public boolean dump(String dbName , String outPutDir)
	{
		if(!this.isParamValid())
			return false;
		
		
		File dir = new File(outPutDir);
		if(dir == null || !dir.exists() || !dir.isDirectory())
		{
			Log.error("Directory : " +outPutDir+" is not correct!", this.getClass());
			return false;
		}
		
		// Cleared before running so that a failed dump never leaves an earlier file's path behind.
		this.lastDumpFilePath = null;
		
		String cmd;
		String dumpfilename;
		File toolDir;
		boolean flag = false;
		
		try
		{
			// The millisecond timestamp keeps names distinct per call, e.g.
			// SsinMysqlDump_shop_<millis>.sql for database shop.
			dumpfilename = "SsinMysqlDump_"+dbName+"_"+System.currentTimeMillis()+".sql";
			toolDir = new File(this.dumpToolsDir);
			// 路径加引号：安装目录常带空格
			cmd = "\""+toolDir.getPath()+"\\mysqldump.exe\" -u"+this.paramUsername+
					(this.paramPassword.equals("")?"":" -p"+this.paramPassword)+" -h"+this.paramServerIp+
					" -P"+this.paramServerPort+" --complete-insert "
					+"--opt"+" --extended-insert=false "
					+dbName+
					" > \""+dir.getPath()+"\\"+dumpfilename+"\""; 
			
			
			// The logged copy masks the password by replacing the " -p... -h" span with asterisks;
			// with an empty password there is nothing to replace.
			Log.debug("Do CMD->"+cmd.replace(" -p"+this.paramPassword+" -h", " -p****** -h"), this.getClass());
			
			
			// The command relies on the '>' redirect so that mysqldump writes into the file, and
			// success is judged only by actCMD returning no lines.
			List<String> list = SharedObj.actCMD(cmd);
			// Any returned line, even a warning, makes the dump fail, and lastDumpFilePath stays
			// null.
			if(list.size() > 0)
			{
				for( String line :  list)
				{
					Log.info(line, this.getClass());
				}

				
				list.clear();
				flag = false;
				Log.info("Dump "+dbName+" Fail. ", this.getClass());
				return flag;
			}

			flag = true;
			// Joined with File.separator, while the command used a backslash; on Windows both give
			// the same path.
			this.lastDumpFilePath = dir.getPath()+File.separator+dumpfilename;
			Log.info("Dump "+dbName+" Succ. "+this.lastDumpFilePath, this.getClass());
			
		}
		catch(Exception e)
		{
			Log.error(e, this.getClass());
			flag = false;
			this.lastDumpFilePath = null;
		}
		
		return flag;
	}
	
	/**
	 * @function 备份
	 * @param dbName 库名
	 * @param tables 表名
	 * @param outPutDir 生成的备份文件拟存放的文件夹的绝对路径
	 * @return 是否备份成功
	 */
	public boolean dump(String dbName , String[] tables,String outPutDir)
	{
		if(!this.isParamValid())
			return false;
		
		
		// A null or empty table list is rejected, so this overload never falls back to a
		// whole-database dump.
		if(tables == null || tables.length == 0)
		{
			Log.error("Tables is not correct!", this.getClass());
			return false;
		}
		
		File dir = new File(outPutDir);
		if(dir == null || !dir.exists() || !dir.isDirectory())
		{
			Log.error("Directory : " +outPutDir+" is not correct!", this.getClass());
			return false;
		}
		
		this.lastDumpFilePath = null;
		
		String cmd;
		String dumpfilename;
		File toolDir;
		boolean flag = false;
		
		try
		{
			// Table names are appended to the file name, e.g. database shop with tables a and b
			// gives SsinMysqlDump_shop_<millis>_a_b.sql.
			dumpfilename = "SsinMysqlDump_"+dbName+"_"+System.currentTimeMillis();
			for(String tn:tables)
			{
				dumpfilename += "_"+tn;
			}
			dumpfilename += ".sql";
			
			toolDir = new File(this.dumpToolsDir);
			// 路径加引号：安装目录常带空格
			cmd = "\""+toolDir.getPath()+"\\mysqldump.exe\" -u"+this.paramUsername+
					(this.paramPassword.equals("")?"":" -p"+this.paramPassword)+" -h"+this.paramServerIp+
					" -P"+this.paramServerPort+" --complete-insert "
					+"--opt"+" --extended-insert=false "
					+dbName;
			
			for(String tn:tables)
			{
				// Each table adds its own --table option after the database name.
				cmd += " --table "+tn;
			}
			
			cmd += " > \""+dir.getPath()+"\\"+dumpfilename+"\"";
			
			Log.debug("Do CMD->"+cmd.replace(" -p"+this.paramPassword+" -h", " -p****** -h"), this.getClass());

			List<String> list = SharedObj.actCMD(cmd);
			if(list.size() > 0)
			{
				for( String line :  list)
				{
					Log.info(line, this.getClass());
				}

				
				list.clear();
				flag = false;
				Log.info("Dump "+dbName+" Fail. ", this.getClass());
				return flag;
			}
			
			flag = true;
			this.lastDumpFilePath = dir.getPath()+File.separator+dumpfilename;
			Log.info("Dump "+dbName+" Succ. "+this.lastDumpFilePath, this.getClass());
			
		}
		catch(Exception e)
		{
			Log.error(e, this.getClass());
			flag = false;
			this.lastDumpFilePath = null;
		}
		
		return flag;
	}
	
	
	
}
