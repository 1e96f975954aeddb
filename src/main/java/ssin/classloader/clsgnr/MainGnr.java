/*
 * Driver with three static entry points. Two of them build a jar from a compiled class directory
 * through SsinClassGnr and print what gnrJar returns. The third loads a class from a jar through
 * SsinClassLoader and runs its main by reflection. main runs only gnrSsin.
 */
package ssin.classloader.clsgnr;

import java.lang.reflect.Method;

import ssin.classloader.SsinClassLoader;

public class MainGnr {

	public static void gnrEGHTS10() {
		SsinClassGnr gnr = new SsinClassGnr(
				"E:/tools/myeclipse66/workplace66/EnginBinG/bin", true);
		gnr.addJustCopyClasses("enginbg.baseinfo.*");
		gnr.addJustCopyClasses("tables.*");
		gnr.addJustCopyClasses("engincdanalysis.AnalysisLog");
		gnr.addJustCopyClasses("enginbg.language.LanguageMng");
		gnr.addJustCopyClasses("enginbg.SysParamsCfg");
		gnr.addJustCopyClasses("enginbg.Dao");
		System.out.println(gnr.gnrJar("E:/ACS/SsinClassLoaderGnrDir/EGHTS10"));
	}

	public static void gnrSsin() {
		SsinClassGnr gnr = new SsinClassGnr("E:\\tools\\myeclipse66\\workplace66\\Assin\\WebRoot\\WEB-INF\\classes", true);
		// The test package is excluded through addExceptPkg. The patterns in encodeString go to
		// gnrJar as its extra array argument.
		gnr.addExceptPkg("test");
		String[] encodeString = { "ssin.security.*" };
		System.out.println(gnr.gnrJar("E:/ACS/SsinClassLoaderGnrDir/Ssin", encodeString));
	}

	public static void test22() {
		SsinClassLoader scl = new SsinClassLoader();
		ClassLoader appcl = scl.getParent();
		System.out.println(appcl.getClass().getName());

		scl.setEncode(true);
		scl.addJarFile("F:\\EGHTS10V4.2.3\\lib\\EGHTS10.jar");
		Class<?> c = null;
		try {
			c = scl.loadClass("enginbg.AboutFrame");
			System.out.println("11111111->ok");
			Method method = c.getMethod("main", String[].class);
			String[] mainArgs = { };
			// main takes one String[] parameter, so the arguments array is wrapped in a
			// one-element Object[]. Passing mainArgs directly would spread it as varargs, giving
			// zero arguments and an argument-count failure.
			Object[] objs = { mainArgs };
			method.invoke(null, objs);
		} catch (Exception e) {
			System.out.println("11111111->" + e.getMessage());
		}
	}

	public static void main(String[] args) {
		gnrSsin();
	}

}
