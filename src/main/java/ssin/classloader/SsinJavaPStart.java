/*
 * Command-line launcher that builds a SsinClassLoader from arguments, preloads the jars' indexed
 * classes and calls the main method of a named class through reflection. The remaining methods are
 * manual checks of the SsinClassLoaderUtils hex, MD5 and DES helpers, of reading a single jar
 * entry into bytes, and of loading an encrypted class and calling its methods.
 */
package ssin.classloader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SsinJavaPStart {

	/**
	 * Encodes a sample byte array with encodeDES, decodes it back with decodeDES and prints both,
	 * so the two can be compared by eye.
	 */
	public static void test1(){
		String mw = "test.aa.BB";
		String hexMd5 = SsinClassLoaderUtils.encodeMD5(mw);
		System.out.println(hexMd5);
		
		byte[] array = {55,66,-23,56,78,123};
		System.out.println(SsinClassLoaderUtils.byte2hex(array));
		
		String deshex = SsinClassLoaderUtils.encodeDES(array);
		System.out.println(deshex);
		
		byte[] b2 = SsinClassLoaderUtils.decodeDES(deshex);
		System.out.println(SsinClassLoaderUtils.showByteArray(b2));
		
		
	}
	
	public static void testJar() {
		JarFile jarFile = null;
		try {
			System.out.println("eee");
			jarFile = new JarFile("e:/test1/test2.jar");
			System.out.println("dddd");
			// The entry name is a dotted class name, the same form SsinClassLoader uses as a key
			// when encryption is off.
			JarEntry entry = jarFile.getJarEntry("test.classloader.TCls2");
		    	if(entry != null){
		    		
					System.out.println(entry.getName() + " , " + entry.getSize());
					InputStream is = jarFile.getInputStream(entry);
					int len = -1;
			        byte[] buffer = new byte[1024];
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        while ((len = is.read(buffer)) != -1) {
			            baos.write(buffer, 0, len);
			        }
			        is.close();
			        byte[] data = baos.toByteArray();
			        baos.close();
			        System.out.println(data.length);
		    	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭jar文件，也就关闭了从它读的流
			try {
				if (jarFile != null) jarFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After main is invoked, a second instance is made through the no-argument constructor to call
	 * the parameterless method tt on it.
	 */
	public static void runJavaMain(){
		
		SsinClassLoader classLoader = new SsinClassLoader();
		classLoader.setEncode(true);
		classLoader.addJarFile("e:/test1/test.jar");
		
		try {
			Class c = classLoader.loadClass("test.classloader.TCls1");

			Method method = c.getMethod("main", new Class[] {String[].class});
			String[] mainArgs = {};
			Object[] objs = new Object[]{mainArgs};
			method.invoke(null, objs);

			Object instance = c.newInstance();
			Method m2 = c.getMethod("tt", null);
			m2.invoke(instance, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * main entry for java.exe
	 * args[0] is boolean, for : isEncode
	 * args[1] is java class which's main will call
	 * args[2...*] with prefix "jar:" are jar file package paths
	 * @param args
	 */
	public static void main(String[] args) {
		if(args == null || args.length == 0){
			System.out.println("must provide args");
			return;
		}
		
		// At least three arguments are needed, which means at least one jar argument.
		if(args.length < 3){
			System.out.println("args length must bigger than 3");
			return;
		}
		
		// debug
		for(int i=0; i<args.length;i++){
			System.out.println("arg "+ i + " : " + args[i]);
		}
		
		String userDir = System.getProperty("user.dir");
		System.out.println("user dir is : " + userDir);
		
		/**
		 * init ssin classloader
		 */
		boolean isEncode = Boolean.parseBoolean(args[0]);
		SsinClassLoader classLoader = new SsinClassLoader();
		classLoader.setEncode(isEncode);
		// Becoming the context class loader lets code that looks up the thread's loader find
		// classes from these jars.
		Thread.currentThread().setContextClassLoader(classLoader);
		
		// begin at 2, add jar files
		for(int i=2;i<args.length;i++){
			// Arguments without the "jar:" prefix are ignored.
			if(args[i].startsWith("jar:")){
				String jarpath = args[i].substring(4);
				if(jarpath.startsWith(".")){
					// A leading "." is replaced by the working directory, so "jar:./lib/a.jar"
					// becomes userDir + "/lib/a.jar".
					jarpath = userDir + jarpath.substring(1);
				}
				System.out.println("add jar file : "+jarpath );
				classLoader.addJarFile(jarpath);
			}
		}
		
		// Runs only after all jars are added, since only registered jars are scanned for their
		// class index.
		classLoader.loadAllClsAtInit();
		
		// launch the java main
		try {
			Class c = classLoader.loadClass(args[1]);
			
			Method method = c.getMethod("main", new Class[] {String[].class});
			String[] mainArgs = {};
			// The String array is wrapped in an Object array so invoke passes it as the single
			// argument of main rather than spreading it as varargs; the target main always
			// receives an empty array, never the remaining command-line arguments.
			Object[] objs = new Object[]{mainArgs};
			method.invoke(null, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
