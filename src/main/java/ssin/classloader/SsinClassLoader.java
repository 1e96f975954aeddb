/*
 * Custom class loader that takes class bytes from classpath resources or registered jar files,
 * optionally DES-decrypted and looked up under an encodeMD5 name. Standard loadClass delegation
 * reaches findClass only when the parent cannot supply a class; findClass turns the name into a
 * lookup key and findClassData tries each source in a fixed order. setEncode and addJarFile must
 * run before loadAllClsAtInit, because the encoding flag picks the index entry name and only
 * registered jars are scanned. loadClassByIS defines a class directly from a caller's stream.
 */
package ssin.classloader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import ssin.util.Log;

/**
 * @ClassName: SsinClassLoader
 * @Description: 自定义java类加载器
 * 从classpath资源和jar包中加载类定义
 * 启用加密时，类名需经MD5编码，class文件需进行整体DES加密
 *
 */
public class SsinClassLoader extends ClassLoader {

	/**
	 * Encryption is on by default, so plain classes need setEncode(false).
	 */
	public SsinClassLoader() {
		propFilePathList = new ArrayList<File>();
		jarFileList = new ArrayList<JarFile>();
		isEncode = true;
	}
	
	/**
	 * Every message goes both to standard output and to Log.debug.
	 */
	private void say(String str){
		System.out.println("SsinClassLoader->" + str);
		Log.debug("SsinClassLoader->" + str);
	}
	
	private List<File> propFilePathList;
	
	private List<JarFile> jarFileList;
	
	private boolean isEncode;
	
	public void setEncode(boolean isEncode){
		this.isEncode = isEncode;
	}
	
	public void addPropFilePath(String path){
		File file1 = new File(path);
		// Only an existing regular file whose name ends in ".properties" is kept, and File
		// equality stops the same path being added twice.
		if (!file1.exists() || !file1.isFile() || !file1.getName().endsWith(".properties")) {
			return;
		}
		if (!propFilePathList.contains(file1)) {
			propFilePathList.add(file1);
		}
	}
	
	public void addJarFile(String path){
		// Missing paths and jars that fail to open are reported and skipped, so the list holds
		// only opened jars; the same path added twice is opened and kept twice.
		if(!SsinClassLoaderUtils.isJarFileExist(path)){
			say("Jar file is not exist: " + path);
			return;
		}
		try {
			JarFile jarFile = new JarFile(path);
			jarFileList.add(jarFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * load All Classes in jar package, at Initiate
	 */
	private int initLoadClassesCount = 0;
	/**
	 * Counts, across all jars, the class names from each jar's index entry that loaded without
	 * error.
	 */
	public void loadAllClsAtInit(){
		initLoadClassesCount = 0;
		if(jarFileList.size() == 0){
			return;
		}
		for(JarFile jarFile : jarFileList){
			loadClsInOneJar(jarFile);
		}
		
		say("load All Classes At Initiate. " + initLoadClassesCount);
	};
	
	private void loadClsInOneJar(JarFile jarFile){
		// With encryption on, the index is looked up under the encodeMD5 value of "classes.def"
		// rather than the plain name.
		String clsInFileName = isEncode?SsinClassLoaderUtils.encodeMD5("classes.def"):"classes.def";
		try {
			JarEntry entry = jarFile.getJarEntry(clsInFileName);
			if (entry == null) {
				return;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(jarFile.getInputStream(entry)));
			String line = null;
			while ((line = br.readLine()) != null) {
				try {
					// Each line is one binary class name; loadClass delegates to the parent first,
					// and one failing name is logged without stopping the rest.
					loadClass(line);
					initLoadClassesCount ++;
				} catch (Exception e) {
					say("Can not load Class: " + line);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the class can already be loaded through normal delegation, that class is returned and the
	 * stream is neither read nor closed.
	 */
	public Class<?> loadClassByIS(String name, InputStream is) throws ClassNotFoundException{
		Class<?> cls = null;
		try {
			cls = loadClass(name);
		} catch (Exception e1) {
			cls = null;
		}
		if(cls != null){
			return cls;
		}
		say("loadClassByIS Class : " + name);
		byte[] classdata = null;
		if(is == null){
			// A null stream is only an error once normal loading has failed.
			throw new ClassNotFoundException("InputStream not valid");
		}
		try {
			int len = -1;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			byte[] data = baos.toByteArray();
			baos.close();
			// With encryption on, the whole stream is one DES-encrypted class file; any read or
			// decode failure becomes a ClassNotFoundException carrying the original message.
			classdata = isEncode?SsinClassLoaderUtils.decodeDESByte(data):data;
		} catch (Exception e) {
			throw new ClassNotFoundException(e.getMessage());
		}
		cls = defineClass(name, classdata, 0, classdata.length);
		return cls;
	}
	
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		Class<?> cls = null;
		
		// The key for resources and jars is the encodeMD5 value of the binary name when encrypted,
		// otherwise the binary name itself, such as "a.b.C" and not "a/b/C.class".
		String clsName = isEncode?SsinClassLoaderUtils.encodeMD5(name):name;
		
		byte[] classdata = null;
		
		classdata = findClassData(clsName);
		say("findClass Class : " + name);
		
		if(classdata == null){
			throw new ClassNotFoundException("Class " + name + " is not exist.");
		}
		
		// The real binary name is passed to defineClass, so the stored key never has to match the
		// class name.
		cls = defineClass(name, classdata, 0, classdata.length);
		
		return cls;
	}
	
	/**
	 * The first source with data wins, resources before jars; the SQLite, XML and properties
	 * lookups always return null.
	 */
	private byte[] findClassData(String clsName) {
		byte[] classdata = null;
		// 1. first find class in classes.
		classdata = findClassDataInResource(clsName);
		if(classdata != null){
			return classdata;
		}
		
		// 2. find jar files 
		classdata = findClassDataInJars(clsName);
		if(classdata != null){
			return classdata;
		}
		// 3. in sqlite
		classdata = findClassDataInSqliteDb(clsName);
		if(classdata != null){
			return classdata;
		}
		// 4. in xml 
		classdata = findClassDataInXML(clsName);
		if(classdata != null){
			return classdata;
		}
		// 5. in prop
		classdata = findClassDataInProp(clsName);
		if(classdata != null){
			return classdata;
		}
		return null;
	}

	/**
	 * find class data in classes.
	 */
	private byte[] findClassDataInResource(String name) {
		// The leading "/" makes the key an absolute resource name, resolved by the loader that
		// loaded this class.
		InputStream is = getClass().getResourceAsStream("/" + name);
		if(is == null){
			return null;
		}
		try {
			int len = -1;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			byte[] data = baos.toByteArray();
			baos.close();
			return isEncode?SsinClassLoaderUtils.decodeDESByte(data):data;
		} catch (Exception e) {
			// Any read or decode error returns null, so the search moves on to the jars.
			return null;
		}
	}
	
	private byte[] findClassDataInJars(String name) {
		byte[] data = null;
		for(JarFile jarFile : jarFileList){
			data = SsinClassLoaderUtils.getDataFromJarFile(jarFile, name);
			if(data != null && data.length > 0){
				// Jars are tried in the order added; the first with non-empty data is decrypted
				// when encryption is on.
				return isEncode?SsinClassLoaderUtils.decodeDESByte(data):data;
			}
		}
		return null;
	}
	private byte[] findClassDataInSqliteDb(String name) {
		return null;
	}
	private byte[] findClassDataInXML(String name) {
		return null;
	}
	private byte[] findClassDataInProp(String name) {
		return null;
	}
	
}
