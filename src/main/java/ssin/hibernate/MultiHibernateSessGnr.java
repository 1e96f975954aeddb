/*
 * Reads the classpath hibernate.cfg.xml once and registers its connection properties under an
 * alias taken from its alianame property. It then serves Hibernate sessions and plain JDBC Conn
 * objects for that alias. Most public entries call init() first if it has not yet succeeded, so
 * callers need no setup step. Session factories are built lazily per configuration index and
 * shared by all threads. Sessions are cached per thread and alias in a ThreadLocal map, so closing
 * them affects only the calling thread.
 */
package ssin.hibernate;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.util.DTDEntityResolver;

import ssin.dbconnutil.Conn;
import ssin.util.Log;

/**
 * Static registry of Hibernate configurations keyed by alias, holding one cached Session per alias
 * and thread, and one lazily built SessionFactory per configuration file.
 */
public class MultiHibernateSessGnr {

	public static boolean IN_USE = false;
	public static int WEB_SERVER = 2;

	/**
	 * Written last in init(); being volatile, a thread that reads true in the unsynchronized
	 * checks also sees the maps and arrays that init() filled.
	 */
	private static volatile boolean init_succ = false;

	/**
	 * Number of configuration files collected; cfgFiles, configurations and sessionFactories are
	 * sized to it and share the index that getNo returns.
	 */
	public static int connCount = 0;
	/**
	 * 配置文件hibernate*.cfg.xml的文件句柄
	 */
	private static File[] cfgFiles;
	/**
	 * Parallel to cfgFiles by index; a slot stays null until rebuildSessionFactory fills it on
	 * first use, and stays null if building fails.
	 */
	private static Configuration[] configurations;
	private static SessionFactory[] sessionFactories;
	// 缓存的 Session 每个线程一份（Session 不是线程安全的），键为别名
	private static ThreadLocal<Map> sessMap = new ThreadLocal<Map>() {
		protected Map initialValue() {
			return new HashMap();
		}
	};
	/**
	 * Maps alias to its configuration File; its key set is the list of known aliases walked by
	 * getAlias and closeAllSession.
	 */
	private static Map cfgFileMap;
	/**
	 * Alias of the file named hibernate.cfg.xml, else the first alias in map iteration order; used
	 * whenever a method is given a null alias.
	 */
	private static String defaultAliaName = null;
	private static Map dbUserMap; // 某个连接名对应的数据库user（key=别名 val=数据库user）
	private static Map dbPassMap; // 某个连接名对应的数据库密码
	private static Map dbUrlMap; // 某个连接名对应的数据库url
	private static Map dbDriverMap; // 某个连接名对应的数据库driver
	private static Map dialectMap; // 某个连接名对应的数据库dialect
	private static Map dbPortMap; // 端口
	private static Map dbNameMap; // 数据库名称

	/**
	 * 以类路径下的 hibernate.cfg.xml 作为配置文件
	 */
	public static synchronized void init() {
		// 多个线程同时首次使用时只初始化一次
		if (init_succ)
			return;
		say("启动 MultiHibernateSessGnr 数据库连接配置");
		// Only the classpath-root hibernate.cfg.xml is collected, so connCount becomes 1 and index
		// 0 holds that file.
		List cfgList = new ArrayList();
		URL hibernateFileURL = MultiHibernateSessGnr.class
				.getResource("/hibernate.cfg.xml");

		say(hibernateFileURL.getPath());

		File hibernateFile = null;
		try {
			hibernateFile = new File(hibernateFileURL.getPath());
		} catch (Exception e) {

		}

		cfgList.add(hibernateFile);
		int size = cfgList.size();
		if (size == 0) {
			say("缺少Hibernate配置文件");
			return;
		}
		connCount = size;

		cfgFiles = new File[connCount];
		configurations = new Configuration[connCount];
		sessionFactories = new SessionFactory[connCount];
		cfgFileMap = new HashMap();

		dbUserMap = new HashMap();
		dbPassMap = new HashMap();
		dbUrlMap = new HashMap();
		dbDriverMap = new HashMap();
		dialectMap = new HashMap();

		dbPortMap = new HashMap();
		dbNameMap = new HashMap();

		SAXReader reader = new SAXReader();
		// Lets the reader resolve the DTD named in the configuration's DOCTYPE through Hibernate's
		// resolver.
		reader.setEntityResolver(new DTDEntityResolver());

		say("共有Hibernate配置文件 " + connCount + " 个");
		for (int i = 0; i < connCount; ++i) {
			cfgFiles[i] = (File) cfgList.get(i);

			say("正在解析配置文件：" + cfgFiles[i].getName() + "，请稍候...");

			// Defaults kept when a property is absent or parsing fails: alias noname0 for the
			// first file, empty strings, and port 0 when the URL is not a MySQL URL.
			String alianame = "noname" + i;
			String db_username = "";
			String db_password = "";
			String db_url = "";
			String db_driver = "";
			String db_dialect = "";

			String db_port = "0";
			String db_name = "";

			try {
				// Parse failures are only logged; the alias is still registered below with
				// whatever values were read before the failure.
				Document doc = reader.read(hibernateFileURL);
				// 取出 session-factory 下的 property 节点
				List nodes = doc
						.selectNodes("/hibernate-configuration/session-factory/property");
				Iterator iter = nodes.iterator();

				/*
				 * 取出 某一自定义的连接名字 数据库用户名 数据库密码 数据库URL 数据库驱动 数据库方言
				 */
				while (iter.hasNext()) {
					Element elm = (Element) iter.next();
					// A property element without a name attribute throws here, which ends reading
					// of this file through the catch below.
					if (elm.attributeValue("name").equals("alianame"))
						alianame = elm.getText().trim();
					else if (elm.attributeValue("name").equals(
							"connection.username"))
						db_username = elm.getText().trim();
					else if (elm.attributeValue("name").equals(
							"connection.password"))
						db_password = elm.getText().trim();
					else if (elm.attributeValue("name").equals(
							"connection.url")) {
						db_url = elm.getText().trim();
						String mysqlMatchStr = "jdbc:mysql://";
						if (db_url.startsWith(mysqlMatchStr)) {
							int firstPos = db_url.indexOf(mysqlMatchStr)
									+ mysqlMatchStr.length();
							// host[:port]/name：不带端口时为 MySQL 默认端口 3306
							int hostEnd = db_url.indexOf('/', firstPos);
							int colon = db_url.indexOf(':', firstPos);
							db_port = (colon >= 0 && colon < hostEnd) ? db_url.substring(colon + 1, hostEnd) : "3306";

							int beginIndex = hostEnd + 1;
							int endIndex;
							endIndex = db_url.indexOf('?', beginIndex);
							// URL 不带参数时数据库名一直到结尾
							if (endIndex < 0)
								endIndex = db_url.length();
							db_name = db_url.substring(beginIndex, endIndex);
						}
					} else if (elm.attributeValue("name").equals(
							"connection.driver_class"))
						db_driver = elm.getText().trim();
					else if (elm.attributeValue("name").equals("dialect"))
						db_dialect = elm.getText().trim();
				}
			} catch (Exception e) {
				Log.error(e, MultiHibernateSessGnr.class);
			}

			say("数据库连接别名：" + alianame);
			say("数据库URL：" + db_url);
			say("数据库Driver：" + db_driver);
			say("数据库Username：" + db_username);
			say("数据库dialect：" + db_dialect);
			say("数据库Port：" + db_port);
			say("数据库Name：" + db_name);

			// Only a file named hibernate.cfg.xml claims the default alias, so the alias of the
			// one collected file becomes the default.
			if (cfgFiles[i].getName().equals("hibernate.cfg.xml"))
				defaultAliaName = alianame;
			// A repeated alias would overwrite the earlier entry in every map, so aliases must be
			// unique across files.
			cfgFileMap.put(alianame, cfgFiles[i]);
			dbUserMap.put(alianame, db_username);
			dbPassMap.put(alianame, db_password);
			dbUrlMap.put(alianame, db_url);
			dbDriverMap.put(alianame, db_driver);
			dialectMap.put(alianame, db_dialect);

			dbPortMap.put(alianame, db_port);
			dbNameMap.put(alianame, db_name);
		}
		// This fallback takes the first key in HashMap iteration order, which has no defined order
		// when several aliases exist.
		if (defaultAliaName == null)
			defaultAliaName = getAlias()[0];
		say("默认的数据库别名：" + defaultAliaName);
		init_succ = true;
	}

	// 根据hibernate配置文件别名 取得对应数据源的配置文件的句柄
	private static int getNo(String alianame) {
		if (!init_succ)
			init();
		// An unknown alias is not an error: it falls back to index 0, the first configuration.
		Object obj = cfgFileMap.get(alianame);
		if (obj == null)
			return 0;
		File file = (File) obj;
		for (int i = 0; i < cfgFiles.length; i++) {
			if (cfgFiles[i].getName().equals(file.getName()))
				return i;
		}
		return 0;
	}

	/**
	 * Returns the cached Session of the alias, opening a new one if none is
	 * open. Lazy initialize the <code>SessionFactory</code> if needed.
	 * 
	 * @return Session
	 * @throws HibernateException
	 */
	public static Session getSession(String alianame)
			throws HibernateException {
		if (!init_succ)
			init();

		Session session;
		// Because the cache is per thread, each thread gets its own Session for the same alias; a
		// cached Session that has been closed is replaced.
		session = (Session) sessMap.get().get(alianame);

		if (session == null || !session.isOpen()) {
			int no = getNo(alianame);
			if (sessionFactories[no] == null)
				rebuildSessionFactory(no);
			// If the factory could not be built, null is cached and returned, so callers must
			// check for null; the next call retries because a null entry fails the test above.
			session = (sessionFactories[no] != null) ? sessionFactories[no]
					.openSession() : null;

			sessMap.get().put(alianame, session);
		}
		return session;
	}

	/**
	 * 返回hibernate.cfg.xml对应的Session
	 * 
	 * @return Session
	 * @throws HibernateException
	 */
	public static Session getDefaultSession() throws HibernateException {
		if (!init_succ)
			init();

		// alias[0] is only a fallback; once init() succeeds defaultAliaName is set, so it is the
		// alias used.
		String[] alias = getAlias();
		String da = alias[0];
		if (defaultAliaName != null)
			da = defaultAliaName;

		Session session;
		session = (Session) sessMap.get().get(da);

		if (session == null || !session.isOpen()) {
			int no = getNo(da);
			if (sessionFactories[no] == null)
				rebuildSessionFactory(no);
			session = (sessionFactories[no] != null) ? sessionFactories[no]
					.openSession() : null;

			sessMap.get().put(da, session);
		}
		return session;
	}

	/**
	 * Close the single hibernate session instance.
	 * 
	 * @throws HibernateException
	 */
	public static void closeSession(String alianame)
			throws HibernateException {
		Session session = (Session) sessMap.get().get(alianame);
		// The entry is removed before close(), so a close that throws still leaves no stale
		// Session in this thread's cache; other threads' Sessions for the alias stay open.
		sessMap.get().remove(alianame);
		if (session != null)
			session.close();
	}

	/**
	 * Close All Session
	 */
	public static void closeAllSession() throws HibernateException {
		if (!init_succ)
			init();
		// Walks every registered alias but closes only the calling thread's Sessions.
		Set set = cfgFileMap.keySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			String alianame = (String) iter.next();
			closeSession(alianame);
		}

	}

	/**
	 * return all alias
	 */
	public static String[] getAlias() {
		// Reads cfgFileMap without calling init(), so it needs init() to have run; the keys come
		// back in HashMap iteration order.
		Set set = cfgFileMap.keySet();
		int size = set.size();
		String[] alias = new String[size];
		Iterator iter = set.iterator();
		int i = 0;
		while (iter.hasNext()) {
			alias[i] = new String((String) iter.next());
			++i;
		}
		return alias;
	}

	/**
	 * get a Session by alianame.
	 * 
	 * @return Session
	 */
	public static Session openSession(String alianame)
			throws HibernateException {
		if (!init_succ)
			init();

		Session session = (Session) sessMap.get().get(alianame);

		int no = getNo(alianame);

		if (sessionFactories[no] == null)
			rebuildSessionFactory(no);
		// Unlike getSession, this always opens a new Session that is not cached, so the caller
		// owns it and must close it; it is null when the factory cannot be built.
		session = (sessionFactories[no] != null) ? sessionFactories[no]
				.openSession() : null;
		return session;
	}

	/**
	 * 为默认数据库打开一个新的Session
	 * 
	 * @return Session
	 * @throws HibernateException
	 */
	public static Session openDefaultSession() throws HibernateException {
		if (!init_succ)
			init();

		String[] alias = getAlias();
		String da = alias[0];// 默认数据库——第一个扫描到的hibernate文件对应的数据库；
		if (defaultAliaName != null)
			da = defaultAliaName;
		Session session = (Session) sessMap.get().get(da);

		int no = getNo(da);
		if (sessionFactories[no] == null)
			rebuildSessionFactory(no);
		// A new uncached Session for the default alias that the caller must close, null when the
		// factory cannot be built.
		session = (sessionFactories[no] != null) ? sessionFactories[no]
				.openSession() : null;
		return session;
	}

	/**
	 * 根据配置文件rebuild sessionFactories[no]
	 */
	private static synchronized void rebuildSessionFactory(int no) {
		// 另一个线程可能刚建好
		if (sessionFactories[no] != null)
			return;
		try {

			// configure(String) loads the named resource from the classpath, so the file is found
			// by name and not by the File's directory; the Configuration object is reused across
			// retries.
			if (configurations[no] == null)
				configurations[no] = new Configuration();
			configurations[no].configure(cfgFiles[no].getName());// 不同名配置文件
			sessionFactories[no] = configurations[no].buildSessionFactory();
		} catch (Exception e) {
			System.err.println("%%%% Error Creating SessionFactory of "
					+ cfgFiles[no].getName() + " %%%%");
			Log.error(e, MultiHibernateSessGnr.class);
		}
	}

	private static void say(String str) {
		Log.info(str, MultiHibernateSessGnr.class);
	}

	/**
	 * Closes only this thread's Sessions and empties cfgFileMap; factories, the other maps and
	 * init_succ are left as they are, so init() does not run again.
	 */
	public static void unInit() {
		if (!init_succ)
			init();
		closeAllSession();
		cfgFileMap.clear();
		say("关闭 MultiHibernateSessGnr 数据库连接配置");
	}

	public static Conn getJdbcConn(String alianame) {
		if (!init_succ)
			init();
		String curAlia = alianame;
		if (curAlia == null)
			curAlia = defaultAliaName;
		String dialect = (String) dialectMap.get(curAlia);
		Conn conn = null;
		// The Conn type byte is chosen by a substring of the dialect; for example,
		// org.hibernate.dialect.MySQLDialect contains MySQLDialect. Any other dialect returns
		// null, which JDBCService.init treats as a failed initialization.
		if (dialect.indexOf("SQLServerDialect") >= 0)
			conn = new Conn((byte) 2);
		else if (dialect.indexOf("MySQLDialect") >= 0)
			conn = new Conn((byte) 1);
		else if (dialect.indexOf("SQLiteDialect") >= 0)
			conn = new Conn((byte) 4);
		else
			return null;

		// URL, driver, user and password come from the alias maps; JDBCService.init calls
		// connect() on the result.
		conn.setConnParams2((String) dbUrlMap.get(curAlia), (String) dbDriverMap
				.get(curAlia), (String) dbUserMap.get(curAlia),
				(String) dbPassMap.get(curAlia));
		return conn;
	}

	/**
	 * 返回别名 xunj 对应的MySQL连接
	 */
	public static Conn getTmpJdbcConn() {
		if (!init_succ)
			init();
		// Uses the fixed alias xunj and the same type byte as the MySQLDialect branch, whatever
		// that alias's dialect is; if no such alias was registered, the lookups pass null
		// parameters.
		String curAlia = "xunj";
		Conn conn = new Conn((byte) 1);
		conn.setConnParams2((String) dbUrlMap.get(curAlia), (String) dbDriverMap
				.get(curAlia), (String) dbUserMap.get(curAlia),
				(String) dbPassMap.get(curAlia));
		conn.setFetchSize(30);
		return conn;
	}

	/**
	 * A null alias means the default, and an unregistered alias returns null; the port stays 0
	 * unless init() parsed a MySQL URL.
	 */
	public static String getDbPort(String alianame) {
		if (!init_succ)
			init();
		String curAlia = alianame;
		if (curAlia == null)
			curAlia = defaultAliaName;
		return (String) dbPortMap.get(curAlia);
	}

	public static String getDbUser(String alianame) {
		if (!init_succ)
			init();
		String curAlia = alianame;
		if (curAlia == null)
			curAlia = defaultAliaName;
		return (String) dbUserMap.get(curAlia);
	}

	public static String getDbPass(String alianame) {
		if (!init_succ)
			init();
		String curAlia = alianame;
		if (curAlia == null)
			curAlia = defaultAliaName;
		return (String) dbPassMap.get(curAlia);
	}

	/**
	 * The name stays empty unless the URL was a MySQL URL; for a URL with parameters it stops
	 * before the question mark.
	 */
	public static String getDbName(String alianame) {
		if (!init_succ)
			init();
		String curAlia = alianame;
		if (curAlia == null)
			curAlia = defaultAliaName;
		return (String) dbNameMap.get(curAlia);
	}

}
