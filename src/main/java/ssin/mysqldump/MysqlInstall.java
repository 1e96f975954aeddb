/*
 * Installs, removes, starts and stops a MySQL server as a Windows service, and can write batch
 * files that do the install and removal by hand. Each action first checks that mysqlDirPath holds
 * bin/mysqld-nt.exe and that the service name and port are usable. It then reads the service state
 * from SharedObj, runs a command through SharedObj.actCMD, and reads the state again to log
 * success or failure. Installing rewrites my.ini in the MySQL directory with the base and data
 * paths and the port before registering the service. Paths are stored with forward slashes and
 * turned back into backslashes when commands are built.
 */
package ssin.mysqldump;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import ssin.util.Log;

/**
 * 服务状态：0 未安装，1 运行中，2 已停止。
 */
public class MysqlInstall {

	/**
	 * Kept with forward slashes by setMysqlDirPath; my.ini receives this form, while commands use
	 * a backslash copy.
	 */
	private String mysqlDirPath;
	
	public boolean isGnrInstallFile() {
		return isGnrInstallFile;
	}

	public void setGnrInstallFile(boolean isGnrInstallFile) {
		this.isGnrInstallFile = isGnrInstallFile;
	}

	public String getGnrInstallFileDir() {
		return gnrInstallFileDir;
	}

	public void setGnrInstallFileDir(String gnrInstallFileDir) {
		this.gnrInstallFileDir = gnrInstallFileDir;
	}

	/**
	 * @function mysql服务名，安装到Windows服务中的名字。
	 */
	private String mysqlServiceName = "TmpMysql4DB";
	
	/**
	 * @function 端口
	 */
	private int mysqlPort = 3308;
	
	/**
	 * @function 是生成安装，卸载，启停服务文件？
	 */
	private boolean isGnrInstallFile=false;
	
	/**
	 * @function 生成文件夹。
	 */
	private String gnrInstallFileDir=null;
	public String getMysqlDirPath() {
		return mysqlDirPath;
	}

	public void setMysqlDirPath(String mysqlDirPath) {
		// Backslashes become slashes so later joins with '/' stay uniform, e.g. C:\mysql becomes
		// C:/mysql.
		if(mysqlDirPath.indexOf('\\') >= 0)
		{
			mysqlDirPath = mysqlDirPath.replace('\\', '/');
		}
		this.mysqlDirPath = mysqlDirPath;
	}

	public String getMysqlServiceName() {
		return mysqlServiceName;
	}

	public void setMysqlServiceName(String mysqlServiceName) {
		this.mysqlServiceName = mysqlServiceName;
	}

	public int getMysqlPort() {
		return mysqlPort;
	}

	public void setMysqlPort(int mysqlPort) {
		this.mysqlPort = mysqlPort;
	}

	private boolean isParamValid()
	{
		// 判断路径是否有效合法
		File file = new File(this.mysqlDirPath);
		// The directory must exist and contain bin/mysqld-nt.exe; install, unInstall, start and
		// stop all end here otherwise.
		if(file == null || !file.exists() || !file.isDirectory())
		{
			Log.error(file.getPath()
					+ " is not correct!", this.getClass());
			return false;
		}
		
		File mysqldExe = new File(file, "bin/mysqld-nt.exe");
		if(mysqldExe == null || !mysqldExe.exists() || !mysqldExe.isFile())
		{
			Log.error(mysqldExe.getPath()
					+ " is not correct!", this.getClass());
			return false;
		}
		
		if(mysqlServiceName == null || mysqlServiceName.equals(""))
		{
			Log.error("mysqlServiceName is not correct!", this.getClass());
			return false;
		}
		
		// Only zero and negative ports are rejected; any positive value passes.
		if(mysqlPort <= 0)
		{
			Log.error("mysqlPort "+mysqlPort+" is not correct!", this.getClass());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Overwrites the whole file with one [mysqld] section: basedir, datadir as basedir plus /data,
	 * the port and a 16M packet limit. It returns false on any exception, so callers stop before
	 * touching the service.
	 */
	private boolean reWriteMyIni(File file)
	{
		try
		{
			if(!file.exists())
				file.createNewFile();
			
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			
			bw.write("[mysqld]");bw.newLine();
			bw.write("basedir="+mysqlDirPath);bw.newLine();
			bw.write("datadir="+mysqlDirPath+"/data");bw.newLine();
			bw.write("port="+mysqlPort);bw.newLine();
			bw.write("max_allowed_packet=16M");
			
			bw.flush();
			bw.close();
			fw.close();
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	public void install()
	{
		if(!this.isParamValid())
			return;
		
		// Installation goes ahead only when the service is absent; any other state means it is
		// already registered.
		int mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		
		if(mysqlstate != SharedObj._UnInstalled)
		{
			Log.warn(this.mysqlServiceName+" is already installed.", this.getClass());
			return;
		}
		
		// Any nonzero result from isPortInUse is treated as a busy port and stops the install.
		if(SharedObj.isPortInUse(mysqlPort) != 0)
		{
			Log.error(""+this.mysqlPort+" is already in use.", this.getClass());
			return;
		}
		
		// my.ini must be written before the install command, because the command points the
		// service at it with --defaults-file.
		File myini = new File(this.mysqlDirPath+"/my.ini");
		if(!this.reWriteMyIni(myini))
		{
			Log.error("reWriteMyIni error.", this.getClass());
			return;
		}
		
		String cmd = null;
		
		/**
		 * mysqld-nt -install mysql --defaults-file=" C:\Program Files\MySQL\my.ini"
		 * 程序路径也加引号：安装目录常带空格
		 */
		String newpath = this.mysqlDirPath.replace('/', '\\');
		// Builds e.g. "C:\mysql\bin\mysqld-nt.exe" -install TmpMysql4DB
		// --defaults-file="C:\mysql\my.ini"; the same string is reused in the batch file below.
		cmd = "\""+newpath+"\\bin\\mysqld-nt.exe\" -install "+this.mysqlServiceName+
			" --defaults-file=\""+newpath+"\\my.ini\"";
		
		
		SharedObj.actCMD(cmd);
		// Success is judged by reading the service state again, not by the command's output.
		mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		
		if(mysqlstate != SharedObj._UnInstalled)
		{
			Log.info(this.mysqlServiceName+" install succ.", this.getClass());
		}
		else
		{
			Log.info(this.mysqlServiceName+" install fail.", this.getClass());
		}
		// Batch files are written only when the flag is on and a directory is set, whether or not
		// the install succeeded; a missing directory skips them.
		if(this.isGnrInstallFile && this.gnrInstallFileDir != null)
		{
			File gnrDir = new File(this.gnrInstallFileDir);
			
			if(gnrDir == null || !gnrDir.exists() || !gnrDir.isDirectory())
			{
				return;
			}
			
			File installFile = new File(gnrDir, "InstallMysqlService.bat");
			try
			{
				FileWriter fw = new FileWriter(installFile);
				BufferedWriter bw = new BufferedWriter(fw);
				
				bw.write(cmd);bw.newLine();
				// The batch file also starts the service after installing it, which install()
				// itself does not do.
				bw.write("net start "+mysqlServiceName);
				
				bw.close();
				fw.close();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	public void unInstall()
	{
		if(!this.isParamValid())
			return;
		
		int mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		if(mysqlstate == SharedObj._UnInstalled)
		{
			Log.warn(this.mysqlServiceName+" is not installed.", this.getClass());
			return;
		}
		
		// A running service must be stopped first, because unInstall never stops it itself.
		if(mysqlstate == SharedObj._Running)
		{
			Log.warn(this.mysqlServiceName+" is running,please stop it before uninstall.", this.getClass());
			return;
		}
		
		String newpath = this.mysqlDirPath.replace('/', '\\');
		
		// Built as e.g. "C:\mysql\bin\mysqld-nt.exe" -remove TmpMysql4DB.
		String cmd = "\""+newpath+"\\bin\\mysqld-nt.exe\" -remove "+this.mysqlServiceName;
		
		SharedObj.actCMD(cmd);
		mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		
		if(mysqlstate == SharedObj._UnInstalled)
		{
			Log.info(this.mysqlServiceName+" uninstall succ.", this.getClass());
		}
		else
		{
			Log.info(this.mysqlServiceName+" uninstall fail.", this.getClass());
		}
		
		if(this.isGnrInstallFile && this.gnrInstallFileDir != null)
		{
			File gnrDir = new File(this.gnrInstallFileDir);
			
			if(gnrDir == null || !gnrDir.exists() || !gnrDir.isDirectory())
			{
				return;
			}
			
			File installFile = new File(gnrDir, "RemoveMysqlService.bat");
			try
			{
				FileWriter fw = new FileWriter(installFile);
				BufferedWriter bw = new BufferedWriter(fw);
				
				// The removal batch stops the service before removing it, matching the rule that
				// unInstall only acts on a stopped service.
				bw.write("net stop "+mysqlServiceName);bw.newLine();
				bw.write(cmd);
				
				bw.close();
				fw.close();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	public void start()
	{
		if(!this.isParamValid())
			return;
		
		int mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		
		// Running and uninstalled states both end with a warning; any other state, stopped
		// included, leads to net start.
		if(mysqlstate == SharedObj._Running)
		{
			Log.warn(this.mysqlServiceName+" is already running.", this.getClass());
			return;
		}
		
		if(mysqlstate == SharedObj._UnInstalled)
		{
			Log.warn(this.mysqlServiceName+" is not installed.", this.getClass());
			return;
		}
		String cmd = "net start "+this.mysqlServiceName;
		
		SharedObj.actCMD(cmd);
		mysqlstate = SharedObj.getWinServiceState(mysqlServiceName);
		
		if(mysqlstate != SharedObj._Running)
		{
			Log.info(this.mysqlServiceName+" start fail.", this.getClass());
		}
		else
		{
			Log.info(this.mysqlServiceName+" start succ.", this.getClass());
		}
	}
	
	public void stop()
	{
		if(!this.isParamValid())
			return;
		
		int mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		
		// Mirrors start(): net stop runs only when the service exists and is not already stopped.
		if(mysqlstate == SharedObj._Stopped)
		{
			Log.warn(this.mysqlServiceName+" is already stopped.", this.getClass());
			return;
		}
		if(mysqlstate == SharedObj._UnInstalled)
		{
			Log.warn(this.mysqlServiceName+" is not installed.", this.getClass());
			return;
		}
		String cmd = "net stop "+this.mysqlServiceName;
		
		SharedObj.actCMD(cmd);
		
		mysqlstate = SharedObj.getWinServiceState(this.mysqlServiceName);
		
		// Any state other than _Stopped after the command is logged as a failure.
		if(mysqlstate != SharedObj._Stopped)
		{
			Log.info(this.mysqlServiceName+" stop fail.", this.getClass());
		}
		else
		{
			Log.info(this.mysqlServiceName+" stop succ.", this.getClass());
		}
	}
	
	/**
	 * Writes my.ini and both batch files without checking parameters or touching the service. Only
	 * gnrInstallFileDir is consulted; the isGnrInstallFile flag is ignored here.
	 */
	public void gnrThreeFile()
	{
		File myini = new File(this.mysqlDirPath+"/my.ini");
		if(!this.reWriteMyIni(myini))
		{
			Log.error("reWriteMyIni error.", this.getClass());
			return;
		}
		
		if(this.gnrInstallFileDir != null)
		{
			String cmd = null;
			
			/**
			 * mysqld-nt -install mysql --defaults-file=" C:\Program Files\MySQL\my.ini"
			 */
			String newpath = this.mysqlDirPath.replace('/', '\\');
			cmd = "\""+newpath+"\\bin\\mysqld-nt.exe\" -install "+this.mysqlServiceName+
				" --defaults-file=\""+newpath+"\\my.ini\"";
			
			File gnrDir = new File(this.gnrInstallFileDir);
			
			// A missing directory returns here, which also skips the removal batch file below.
			if(gnrDir == null || !gnrDir.exists() || !gnrDir.isDirectory())
			{
				return;
			}
			
			File installFile = new File(gnrDir, "InstallMysqlService.bat");
			try
			{
				FileWriter fw = new FileWriter(installFile);
				BufferedWriter bw = new BufferedWriter(fw);
				
				bw.write(cmd);bw.newLine();
				bw.write("net start "+mysqlServiceName);
				
				bw.close();
				fw.close();
			}
			catch(Exception e)
			{
				
			}
		}
		
		// Uses the same removal command as unInstall, with net stop written before it.
		if(this.gnrInstallFileDir != null)
		{
			
			String newpath = this.mysqlDirPath.replace('/', '\\');
			
			String cmd = "\""+newpath+"\\bin\\mysqld-nt.exe\" -remove "+this.mysqlServiceName;
			
			File gnrDir = new File(this.gnrInstallFileDir);
			
			if(gnrDir == null || !gnrDir.exists() || !gnrDir.isDirectory())
			{
				return;
			}
			
			File installFile = new File(gnrDir, "RemoveMysqlService.bat");
			try
			{
				FileWriter fw = new FileWriter(installFile);
				BufferedWriter bw = new BufferedWriter(fw);
				
				bw.write("net stop "+mysqlServiceName);bw.newLine();
				bw.write(cmd);
				
				bw.close();
				fw.close();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	
}
