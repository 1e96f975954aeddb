package ssin.classloader.clsgnr;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import ssin.classloader.DESForCL;
import ssin.classloader.SsinClassLoaderUtils;
import ssin.util.Log;

/**
 * 生成 SsinClassLoader 读取的 jar：
 * 加密的类以 encodeMD5(类名) 为项名，内容为 DES 加密后的字节（不加密时以类名为项名、原样存放）；
 * classes.def（加密时项名为 encodeMD5("classes.def")）逐行列出这些类名；
 * 只需拷贝的类按普通 a/b/C.class 存放
 */
public class SsinClassGnr {
	private File classesRootDir;
	private boolean encode;
	private List<String> justCopyPatterns = new ArrayList<String>();
	private List<String> exceptPkgs = new ArrayList<String>();

	public SsinClassGnr(String classesRootDir, boolean encode) {
		this.classesRootDir = new File(classesRootDir);
		this.encode = encode;
	}

	/** "pkg.*" 为整个包（含子包），否则为一个类 */
	public void addJustCopyClasses(String pattern) {
		justCopyPatterns.add(pattern);
	}

	/** 该包（含子包）的类不进 jar */
	public void addExceptPkg(String pkg) {
		exceptPkgs.add(pkg);
	}

	public String gnrJar(String outDir) {
		return gnrJar(outDir, null);
	}

	/**
	 * encodePatterns 不为null时只加密与之匹配的类，其余按普通类拷贝。
	 * jar 写在 outDir 下，以 outDir 的末级目录名命名；返回 jar 路径和类的个数
	 */
	public String gnrJar(String outDir, String[] encodePatterns) {
		File dir = new File(outDir);
		dir.mkdirs();
		File jar = new File(dir, dir.getName() + ".jar");
		List<String> classNames = new ArrayList<String>();
		listClasses(classesRootDir, "", classNames);
		StringBuilder def = new StringBuilder();
		int encoded = 0, copied = 0;
		try {
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
			for (String name : classNames) {
				if (matchAny(name, exceptPkgs, true)) {
					continue;
				}
				File clsFile = new File(classesRootDir, name.replace('.', '/') + ".class");
				byte[] data = Files.readAllBytes(clsFile.toPath());
				boolean toEncode = !matchAny(name, justCopyPatterns, false)
						&& (encodePatterns == null || matchAny(name, Arrays.asList(encodePatterns), false));
				if (toEncode) {
					putEntry(jos, encode ? SsinClassLoaderUtils.encodeMD5(name) : name,
							encode ? DESForCL.encrypt(DESForCL.key.getBytes(), data) : data);
					def.append(name).append('\n');
					encoded++;
				} else {
					putEntry(jos, name.replace('.', '/') + ".class", data);
					copied++;
				}
			}
			putEntry(jos, encode ? SsinClassLoaderUtils.encodeMD5("classes.def") : "classes.def", def.toString().getBytes("UTF-8"));
			jos.close();
		} catch (Exception e) {
			Log.error(e, SsinClassGnr.class);
			return "gnrJar failed: " + e.getMessage();
		}
		return jar.getPath() + " : encoded " + encoded + ", copied " + copied;
	}

	private static void putEntry(JarOutputStream jos, String name, byte[] data) throws Exception {
		jos.putNextEntry(new JarEntry(name));
		jos.write(data);
		jos.closeEntry();
	}

	// 类名与模式匹配："pkg.*" 匹配包及子包，isPkg 时模式本身就是包名
	private static boolean matchAny(String clsName, List<String> patterns, boolean isPkg) {
		for (String p : patterns) {
			String pkg = isPkg ? p : (p.endsWith(".*") ? p.substring(0, p.length() - 2) : null);
			if (pkg != null ? clsName.startsWith(pkg + ".") : (clsName.equals(p) || clsName.startsWith(p + "$"))) {
				return true;
			}
		}
		return false;
	}

	private static void listClasses(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				listClasses(f, pkg + f.getName() + ".", names);
			} else if (f.getName().endsWith(".class")) {
				names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
