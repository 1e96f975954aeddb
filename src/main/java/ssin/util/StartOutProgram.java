/*
 * Launches an external program through cmd /c and keeps its Process in a static field so stop can
 * destroy it later. The program's output and error streams are read on background threads while it
 * runs. A new start replaces the stored handle, so stop reaches only the latest process.
 */
package ssin.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StartOutProgram {
	
	private static Process p=null;
	private static String programPath=null;
	
	public static void start(String path)
	{
		try
		{
			if(path==null||path.equals(""))
			{
				System.out.println("请首先设置外部应用程序路径！");
				return;
			}
			
			File file=new File(path);
			if(!file.exists())
			{
				System.out.println("程序 "+path+" 不存在");
				return;
			}
			
			System.out.println("启动外部应用程序："+path);
			
			Process p1=null;
			try {
				String[] array=new String[2];
				array[0]="cmd /c  "+path;
				array[1]="exit";
				p1=Runtime.getRuntime().exec(array[0]);
				//读掉程序的输出，否则管道写满后程序会停住
				drain(p1.getInputStream());
				drain(p1.getErrorStream());
			} catch (IOException e) {
				Log.error(e, StartOutProgram.class);
				p1=null;
			}
			// Runs after a failed launch too, storing null and so forgetting any earlier process.
			p=p1;
			programPath=path;
		}
		catch(Exception e)
		{
			Log.error(e, StartOutProgram.class);
		}
	}
	
	public static void stop()
	{
		if(p!=null)
		{
			System.out.println("关闭外部应用程序："+programPath);
			p.destroy();
			p=null;
		}
		else
		{
			System.out.println("外部应用程序没有打开，不需要关闭.");
		}
	}
	
	private static void drain(final InputStream in)
	{
		Thread t=new Thread()
		{
			public void run()
			{
				byte[] buf=new byte[4096];
				try {
					while(in.read(buf)>=0);
				} catch (IOException e) {
				}
			}
		};
		// Daemon, so a reader never keeps the JVM alive; it ends at end of stream or on a read
		// error.
		t.setDaemon(true);
		t.start();
	}
	
	public static String getProgramPath() {
		return programPath;
	}
	public static void setProgramPath(String programPath) {
		StartOutProgram.programPath = programPath;
	}

	public static void main(String[] args) {
		start("D:/Share/ClearMySql.bat");
	}
}
