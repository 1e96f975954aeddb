/*
 * Dumps the JVM's system properties through Log.info and the process environment variables to
 * standard output; showAll prints both under banner lines.
 */
package ssin.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SystemInfo {

	private static void say(String str) {
		Log.info(str, SystemInfo.class);
	}

	public static void showAllSystemInfo() {
		final Properties prpt = System.getProperties();

		// propertyNames also lists keys that come only from the defaults chain.
		final Enumeration enm = prpt.propertyNames();
		String key = "";
		while (enm.hasMoreElements()) {
			key = (String) enm.nextElement();
			say(key + ":" + System.getProperty(key, "undefined"));
		}
	}

	public static void showAllEnviromentInfo() {
		final Map<String, String> map = System.getenv();

		final Set<String> set = map.keySet();
		Iterator<String> itr = set.iterator();
		String key = "";
		while (itr.hasNext()) {
			key = itr.next();
			// Unlike the properties, these lines bypass Log.
			System.out.println(key + ":" + map.get(key));
		}
	}

	public static void showAll() {
		say("=============All system info=============");
		showAllSystemInfo();
		say("=============All enviroment info==========");
		showAllEnviromentInfo();
	}
}
