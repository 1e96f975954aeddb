/*
 * Scans a configured package for class names, pairs each interface whose short name ends in Dao
 * with a class ending in DaoImpl under the same key, and lazily builds one shared instance per
 * pair. initDaoMaps must run before getDao, or both name maps stay empty and every lookup returns
 * null. getDao creates the implementation by reflection, checks it, injects the Spring
 * sessionFactory bean and caches it. Any failure yields null and caches nothing, so the next call
 * tries again.
 */
package ssin.spring;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;

import ssin.util.DynamicProperties;
import ssin.util.Log;
import ssin.util.MyClassUtil;

public class DaoManager {
	private static DaoManager instance = null;

	public static DaoManager getInstance() {
		if (instance == null)
			instance = new DaoManager();
		return instance;
	}

	private DaoManager() {
		daoIntfMap = new HashMap<String, String>();
		daoImplMap = new HashMap<String, String>();
		daoInstanceMap = new HashMap<String, Object>();
		isInited = false;
	}

	/**
	 * Read by initDaoMaps when it scans, so it must be set before the first scan; the init servlet
	 * sets it from its daoBasePackage parameter.
	 */
	public static String Dao_Base_package = "ssin.spring";
	/*
	 * daoKey : ClassName Without PkgName; IntfClassName; ImplClassName;
	 */
	private Map<String, String> daoIntfMap;
	private Map<String, String> daoImplMap;
	private Map<String, Object> daoInstanceMap;
	private boolean isInited;

	public void initDaoMaps() {
		// Also set when the scan finds no classes, so the package is scanned at most once.
		if (isInited) {
			return;
		}
		String[] allCls = MyClassUtil.getClassesNames(Dao_Base_package);
		if (allCls == null || allCls.length == 0) {
			isInited = true;
			return;
		}
		Log.info("All Dao Name Show: ", DaoManager.class);
		for (int i = 0; i < allCls.length; i++) {
			String curFullName = allCls[i];
			String curShortName = curFullName
					.substring(curFullName.lastIndexOf('.') + 1);
			if (curShortName.endsWith("Dao")) {
				daoIntfMap.put(curShortName, curFullName);
				Log.info("Intf: " + curFullName, DaoManager.class);
			} else if (curShortName.endsWith("DaoImpl")) {
				// Drops the four-letter Impl suffix so the key matches the interface's short name,
				// e.g. TmpDaoImpl becomes TmpDao.
				String tmpkey = curShortName.substring(0,
						curShortName.length() - 4);
				daoImplMap.put(tmpkey, curFullName);
				Log.info("Impl: " + curFullName, DaoManager.class);
			}
		}
		isInited = true;

	}

	public void unInit() {
		daoImplMap.clear();
		daoIntfMap.clear();
		daoInstanceMap.clear();
	}

	// 各请求线程共用这个实例：取和放 DAO 时加锁
	public synchronized Object getDao(String daoName) {
		// first: check whether the instance exist!
		if (daoInstanceMap.containsKey(daoName)) {
			return daoInstanceMap.get(daoName);
		}
		// second: check whether the interface&impl exist!
		if (!daoIntfMap.containsKey(daoName)
				|| !daoImplMap.containsKey(daoName)) {
			return null;
		}
		String daoImplClsName = daoImplMap.get(daoName);
		Class daoImplCls = null;
		Object daoimpl = null;
		try {
			daoImplCls = Class.forName(daoImplClsName);
			daoimpl = daoImplCls.newInstance();
		} catch (Exception e) {
			Log.error(e, DaoManager.class);
			return null;
		}
		if (daoimpl == null) {
			return null;
		}

		String daoIntfClsName = daoIntfMap.get(daoName);
		Class daoIntfCls = null;
		try {
			daoIntfCls = Class.forName(daoIntfClsName);
		} catch (Exception e) {
			Log.error(e, DaoManager.class);
			return null;
		}

		// The object must be a DaoBase and must carry every method name of the interface;
		// otherwise it is dropped without caching.
		if (!(daoimpl instanceof DaoBase) || !isObjImplofCls(daoimpl, daoIntfCls)) {
			return null;
		}
		
		// set the DaoBase Property, make its life
		Object sessionFactory = SsinSpringCtx.getBean("sessionFactory");
		if(sessionFactory == null || !(sessionFactory instanceof SessionFactory)){
			return null;
		}
		// The property is set before caching, so a cached DAO always has the factory.
		DynamicProperties.setProperty(daoimpl, "sessionFactory", sessionFactory);

		// third: save and return the Instance;
		daoInstanceMap.put(daoName, daoimpl);
		return daoimpl;
	}
	
	/**
	 * Compares names only: true when every method name declared directly by cls also appears among
	 * those declared directly by obj's own class, with parameter types and inherited methods not
	 * considered; any reflection error gives false.
	 */
	public boolean isObjImplofCls(Object obj, Class cls) {
		boolean result = false;
		try {
			Method[] clsMethods = cls.getDeclaredMethods();
			Method[] objMethods = obj.getClass().getDeclaredMethods();
			List<String> objMethodNames = new ArrayList<String>();
			for (int i = 0; i < objMethods.length; i++) {
				String curName = objMethods[i].getName();
				objMethodNames.add(curName);
			}
			// every methodName in clsMethods must be in objMethods
			result = true;
			for (int i = 0; i < clsMethods.length; i++) {
				String curName = clsMethods[i].getName();
				if (!objMethodNames.contains(curName)) {
					result = false;
					break;
				}
			}
			objMethodNames.clear();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Runs the DaoBase and name checks on TmpDaoImpl against TmpDao and prints both results, with
	 * no Spring context needed.
	 */
	public static void main(String[] args) {
		String intf = "ssin.spring.dao.TmpDao";
		String impl = "ssin.spring.dao.impl.TmpDaoImpl";

		try {
			Class intfCls = Class.forName(intf);
			Class implCls = Class.forName(impl);
			Object dao = implCls.newInstance();
			boolean isDaoBase = dao instanceof DaoBase;
			boolean isImpl = DaoManager.getInstance().isObjImplofCls(dao, intfCls);
			System.out.println(isDaoBase + "   "+isImpl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
