/*
 * Runs Windows shell commands and turns their output into lists of trimmed, non-blank lines.
 * curPath, isPortInUse and getWinServiceState scan those lists for markers. The multi-command
 * variants write the commands to tmp.bat under a given directory and run that file. The
 * list-returning calls give null on any exception, so callers check for null first. startService
 * and stopService query the state first and act only from the opposite state.
 */
package ssin.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class WindowsCMDUtil {
	private static void say(String str) {
		Log.info(str, WindowsCMDUtil.class);
	}

	/**
	 * Reads standard output until the process closes it, then destroys the process; a command with
	 * no output gives an empty list.
	 */
	public static List<String> actCMD(String cmd)
	{
		List<String> relist=null;
		try{
			relist=new ArrayList<String>();
			Process p1=Runtime.getRuntime().exec("cmd /c "+cmd);
			LineNumberReader input = new LineNumberReader(  
	                  new InputStreamReader (p1.getInputStream()));  
	        String line = null;  
	        int count=0;
	        while ( (line = input.readLine()) != null)
	        {
	        	line=line.trim();
	        	if(line.equals(""))
	        	{
	        		continue;
	        	}
	        	
	        	relist.add(line);
	        	count++;
	        }
	        input.close();
	        p1.destroy();
	        return relist;
		}
		catch(Exception e)
		{
			say("actCMD error : "+e.getMessage());
			relist=null;
			return relist;
		}
	}
	
	/**
	 * Starts the command and returns at once, without waiting or reading output.
	 */
	public static void actCMDNoReturn(String cmd)
	{
		try{
			Runtime.getRuntime().exec("cmd /c "+cmd);
		}
		catch(Exception e)
		{
			say("actCMD error : "+e.getMessage());
			return;
		}
	}
	
	/**
	 * No cmd /c wrapper: Runtime.exec splits cmd on whitespace and runs the first token as a
	 * program, so shell builtins are not available.
	 */
	public static void actJustCMDNoReturn(String cmd)
	{
		try{
			Runtime.getRuntime().exec(cmd);
		}
		catch(Exception e)
		{
			say("actCMD error : "+e.getMessage());
			return;
		}
	}
	
	/**
	 * Writes cmds one per line into tmpPath/tmp.bat and runs that file. The file is deleted after
	 * output is read.
	 */
	public static List<String> actCMD(String[] cmds,String tmpPath)
	{
		List<String> relist=null;
		try{
			// Calls with the same tmpPath share this file, and FileWriter overwrites its earlier
			// content.
			File tmpfile=new File(tmpPath+"/tmp.bat");
			if(!tmpfile.exists())
			{
				tmpfile.createNewFile();
			}
			FileWriter fw=new FileWriter(tmpfile);
			BufferedWriter bw=new BufferedWriter(fw);
			for(int i=0;i<cmds.length;i++)
			{
				bw.write(cmds[i]);
				bw.newLine();
			}
			bw.flush();
			bw.close();
			fw.close();
			
			relist=new ArrayList<String>();
			Process p1=Runtime.getRuntime().exec("cmd /c "+tmpfile.getPath());
			LineNumberReader input = new LineNumberReader(  
	                  new InputStreamReader (p1.getInputStream()));  
	        String line = null;  
	        int count=0;
	        while ( (line = input.readLine()) != null)
	        {
	        	line=line.trim();
	        	if(line.equals(""))
	        	{
	        		continue;
	        	}
	        	
	        	relist.add(line);
	        	count++;
	        }
	        input.close();
	        p1.destroy();
	        // Skipped after an exception, so the file then stays on disk.
	        tmpfile.delete();
	        return relist;
		}
		catch(Exception e)
		{
			say("actCMD error : "+e.getMessage());
			relist=null;
			return relist;
		}
	}
	
	public static void actCMDNoReturn(String[] cmds,String tmpPath)
	{
		try{
			File tmpfile=new File(tmpPath+"/tmp.bat");
			if(!tmpfile.exists())
			{
				tmpfile.createNewFile();
			}
			FileWriter fw=new FileWriter(tmpfile);
			BufferedWriter bw=new BufferedWriter(fw);
			for(int i=0;i<cmds.length;i++)
			{
				bw.write(cmds[i]);
				bw.newLine();
			}
			bw.flush();
			bw.close();
			fw.close();
			
			Process p1=Runtime.getRuntime().exec("cmd /c "+tmpfile.getPath());
			// The batch file is deleted only after its commands have run.
			p1.waitFor();
	        tmpfile.delete();
	        return;
		}
		catch(Exception e)
		{
			say("actCMD error : "+e.getMessage());
			return;
		}
	}
	
	public static void showStrList(List<String> list){
		for(String str:list)
		{
			say(str);
		}
	}
	
	public static String curPath() {
		// The first output line is the spawned shell's working directory, which it inherits from
		// this process.
		List<String> list=WindowsCMDUtil.actCMD("echo %cd%");
		if(list==null||list.size()==0) return null;
		return list.remove(0);
	}
	
	/**
	 * Service states returned by getWinServiceState; a missing service and a failed query both
	 * give _UnInstalled.
	 */
	public static final int _UnInstalled=0;
	public static final int _Running=1;
	public static final int _Stopped=2;
	
	/**
	 * Returns -1 when netstat output is unavailable, 1 when a line contains :port without WAIT,
	 * else 0; the match is by substring, so port 80 also matches :8080.
	 */
	public static int isPortInUse(int port)
	{
		List<String> list=WindowsCMDUtil.actCMD("netstat -an");
		if(list==null||list.size()==0) return -1;
		for(String str:list)
		{
			if(str.indexOf(":"+port)>=0)
			{
				if(str.indexOf("WAIT")<0)
				{
					list.clear();
					return 1;
				}
			}
		}
		list.clear();
		return 0;
	}
	
	public static int getWinServiceState(String serName)
	{
		List<String> list=WindowsCMDUtil.actCMD("sc query "+serName);
		if(list==null||list.size()==0) return _UnInstalled;
		for(String str:list)
		{
			if(str.indexOf("OpenService FAILED")>=0)
			{
				list.clear();
				return _UnInstalled;
			}
			
			// A STATE line showing neither RUNNING nor STOPPED, such as a pending state, is passed
			// over, and the method then ends with _UnInstalled.
			if(str.startsWith("STATE"))
			{
				if(str.indexOf("RUNNING")>=0)
				{
					list.clear();
					return _Running;
				}
				else if(str.indexOf("STOPPED")>=0)
				{
					list.clear();
					return _Stopped;
				}
			}
		}
		list.clear();
		return _UnInstalled;
	}
	
	public static void startService(String serName)
	{
		int state=WindowsCMDUtil.getWinServiceState(serName);
		// Only a stopped service is started; running and uninstalled ones are left alone.
		if(state!=WindowsCMDUtil._Stopped)
		{
			return;
		}
		List<String> list=WindowsCMDUtil.actCMD("net start "+serName);
		list.clear();
	}
	
	public static void stopService(String serName)
	{
		int state=WindowsCMDUtil.getWinServiceState(serName);
		if(state!=WindowsCMDUtil._Running)
		{
			return;
		}
		List<String> list=WindowsCMDUtil.actCMD("net stop "+serName);
		list.clear();
	}
	
}
