/*
 * Static logging front end over the log4j logger "ssin". Four public flags gate the levels, and
 * each level method can mirror messages into a timestamped file. The file mirror works only while
 * _usefile is true and fileInit has succeeded. The expected order is to set _usefile, call
 * fileInit, log, then call fileUnInit. Every method reads and writes the same static fields, so
 * nothing separates concurrent users.
 */
package ssin.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;

import org.apache.log4j.Logger;

public class MyOutput {
	public static boolean _debug = true;
	public static boolean _info = true;
	public static boolean _warn = true;
	public static boolean _error = true;
	public static boolean _usefile = false;
	public static String _filename = "default_log";
	public static File file = null;
	public static FileOutputStream fos = null;
	public static BufferedWriter writer = null;
	private static boolean fileinit = false;
	private static Logger log4j = Logger.getLogger("ssin");
	
	/**
	 * Takes the classpath-root URL path, drops its first and last characters and cuts at the last
	 * "/". For example, "/app/classes/" gives "app/classes" and then "/app". With no "/" left, the
	 * result is "/".
	 */
	private static String getFileDir(){
		URL url = MyOutput.class.getResource("/");
		String path = url.getPath();
		
		String sss = path.substring(1,path.length()-1);
		
		int indexfrom = 0;
		int index = 0;
		boolean flag = true;
		while(true){
			int tmpindex = sss.indexOf("/", indexfrom);
			
			if(tmpindex != -1){
				indexfrom = tmpindex + 1;
				index = tmpindex;
			}else{
				flag = false;
			}
			
			if(!flag){
				break;
			}
		}
		
		String filedir = "/" + sss.substring(0,index);
		return filedir;
	}
	
	public static void fileInit(){
		if(_usefile){
			try{
				Date now = new Date();
				// Each call creates a new file named _filename_yyyyMMddHHmmss.log in the directory
				// from getFileDir.
				String mytime = DateProcess.toString(now, "yyyyMMddHHmmss");
				String logPath = getFileDir() + "/" + _filename + "_" + mytime + ".log";
				file = new File(logPath);
				if(!file.exists()){
				    file.createNewFile();
				}
				fos = new FileOutputStream(file);
				writer = new BufferedWriter(new OutputStreamWriter(fos));
				System.out.println("日志文件："+logPath +" 初始化成功......");
				// fileinit must be true before the header is written, because fileWrite drops text
				// until then.
				fileinit = true;
				
				String rq = DateProcess.toString(new Date(), "yyyy-MM-dd HH:mm:ss");
				fileWrite("日志初始化于："+rq);
				fileWrite("------------------------------");
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("日志文件初始化错误......");
				fileinit = false;
			}
		}
	}
	
	public static void fileUnInit(){
		if(_usefile){
			try{
				// The footer is written while fileinit is still true, then the writer and stream
				// are closed and cleared.
				if(fos != null && writer != null){
					String rq = DateProcess.toString(new Date(), "yyyy-MM-dd HH:mm:ss");
					fileWrite("------------------------------");
					fileWrite("日志结束于："+rq);
					writer.close();
					writer = null;
					fos.close();
					fos = null;
					file = null;
				}
				fileinit = false;
				System.out.println("日志文件结束");
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("日志文件结束错误......");
			}
		}
	}
	
	/**
	 * Each line is flushed at once. Write errors are ignored, and text written before a successful
	 * fileInit is dropped.
	 */
	private static void fileWrite(String text){
		try{
			if(text == null){
				return;
			}
			if(fileinit && writer!=null){
				writer.write(text);
				writer.newLine();
				writer.flush();
			}
		}catch(Exception e){ }
	}
	
	public static void debug(String message){
		if (_debug) {
			log4j.debug(message);
			if(_usefile){
				fileWrite(message);
			}
		}
	}

	/**
	 * The class name is put in parentheses before the message, in both log4j and the file. The
	 * other level methods with a Class argument follow the same pattern.
	 */
	public static void debug(String message, Class clazz){
		if (_debug) {
			log4j.debug("(" + clazz.getName() + ")" + message);
			if(_usefile){
				fileWrite("(" + clazz.getName() + ")" + message);
			}
		}
	}
	
	public static void info(String message){
		if (_info) {
			log4j.info(message);
			if(_usefile){
				fileWrite(message);
			}
		}
	}

	public static void info(String message, Class clazz){
		if (_info) {
			log4j.info("(" + clazz.getName() + ")" + message);
			if(_usefile){
				fileWrite("(" + clazz.getName() + ")" + message);
			}
		}
	}
	
	public static void warn(String message) {
		if (_warn) {
			log4j.warn(message);
			
			if(_usefile){
				fileWrite(message);
			}
		}
	}

	public static void warn(String message, Class clazz) {
		if (_warn) {
			log4j.warn("(" + clazz.getName() + ")" + message);
			
			if(_usefile){
				fileWrite("(" + clazz.getName() + ")" + message);
			}
		}
	}
	
	public static void error(String message) {
		if (_error) {
			log4j.error(message);
			
			if(_usefile){
				fileWrite(message);
			}
		}
	}

	public static void error(String message, Class clazz) {
		if (_error) {
			log4j.error("(" + clazz.getName() + ")" + message);

			if(_usefile){
				fileWrite("(" + clazz.getName() + ")" + message);
			}
		}
	}

	public static void set_debug(boolean _debug) {
		MyOutput._debug = _debug;
	}

	public static void set_error(boolean _error) {
		MyOutput._error = _error;
	}

	public static void set_info(boolean _info) {
		MyOutput._info = _info;
	}
	
	public static void set_warn(boolean _warn) {
		MyOutput._warn = _warn;
	}
}
