/*
 * Loads a Properties set from a file on disk or a classpath resource and exposes typed getters.
 * Constructors resolve the source and call init, which records in succ whether loading worked.
 * While succ is false, every getter returns a zero, false or empty default. A missing key also
 * falls back to such a default. A value that fails to parse throws from the numeric getters.
 */
package ssin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class MyPropFileUtil {

	private File propFile = null;
	private String propPath = null;
	private Properties prop = null;
	private boolean succ = false;
	
	public MyPropFileUtil(File file) {
		this.propFile = file;
		if (propFile != null && propFile.exists()) {
			//从文件读取时init的参数只是占位符，不使用
			init(null);
		}
	}
	
	public MyPropFileUtil(String resource, Class basicCls) {
		String baseDirName = "userdir";
		if (resource.startsWith(baseDirName)) {
			//当resource指定的是以工作目录名起始的时候
			propFile = new File(System.getProperty("user.dir") + resource.substring(baseDirName.length()));
			if (propFile == null || !propFile.exists()) {
				return;
			}
		} else {
			//否则就用basicCls基于资源路径进行查找
			propPath = resource;
		}
		init(basicCls);
	}
	
	private void init(Class resourceCls) {
		try {
			prop = new Properties();
			if (propFile != null) {
				FileInputStream fis = new FileInputStream(propFile);
				prop.load(fis);
				fis.close();
			} else {
				// A missing resource makes getResourceAsStream return null, and load then throws,
				// which ends in succ = false.
				InputStream is = resourceCls.getResourceAsStream(propPath);
				prop.load(is);
				is.close();
			}
			succ = true;
		} catch (Exception e) {
			succ = false;
		}
	}
	
	public boolean isSucc() {
		return succ;
	}
	
	public String getString(String key) {
		if (!succ) {
			return "";
		}
		return prop.getProperty(key, "");
	}
	
	public int getInt(String key) {
		if (!succ) {
			return 0;
		}
		String value = prop.getProperty(key, "0");
		return Integer.parseInt(value);
	}
	
	public byte getByte(String key) {
		if (!succ) {
			return 0;
		}
		String value = prop.getProperty(key, "0");
		return Byte.parseByte(value);
	}
	
	public long getLong(String key) {
		if (!succ) {
			return 0L;
		}
		String value = prop.getProperty(key, "0");
		return Long.parseLong(value);
	}
	
	public double getDouble(String key) {
		if (!succ) {
			return 0.0;
		}
		String value = prop.getProperty(key, "0");
		return Double.parseDouble(value);
	}
	
	public boolean getBoolean(String key) {
		if (!succ) {
			return false;
		}
		String value = prop.getProperty(key, "false");
		return Boolean.parseBoolean(value);
	}
	
	public static void main(String[] args) {
		String s = "userdir/GlobalConfig.properties";
		// "userdir" has 7 characters, so this prints "/GlobalConfig.properties".
		System.out.println(s.substring(7));
	}
}
