/*
 * Loads database settings and table definitions once from ssinDbCfg.xml at the classpath root, and
 * shares them through a lazily created single instance. The constructor reads the connection
 * fields from the root's first five child elements by position. For each table element of the
 * sixth child it builds a Table with its Key, Property and ManyToOne entries, and keys it by table
 * name. gnrConn turns the stored settings into a Conn, while getTable and getTableNames read the
 * map.
 */
package ssin.dbcfg;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ssin.dbconnutil.Conn;
import ssin.dbconnutil.Params;
import ssin.util.Log;
import ssin.util.MyOutput;

public class SsinDbCfg {
	
	/**
	 * Created by the first getInstance call. The file is read only then, so later edits to it are
	 * not seen.
	 */
	private static SsinDbCfg instance = null;
	
	private String cfgFilePath = null;
	private File cfgFile = null;
	
	private String dbType = null;
	private String dbHost = null;
	private String dbName = null;
	private String dbUsername = null;
	private String dbPassword = null;
	private Map tableMap = null;
	
	private Version version = null;
	
	private SsinDbCfg() {
		URL url = SsinDbCfg.class.getResource("/");
		// 解码后的路径：目录名中的空格、中文等在 URL 中是 %xx 形式
		String str = URI.create(url.toString()).getPath();
		cfgFilePath = str + "ssinDbCfg.xml";
		cfgFile = new File(cfgFilePath);
		// A missing file is only reported. Reading it then fails and is logged in the catch below,
		// leaving the settings and tableMap null.
		if (!cfgFile.exists()) {
			MyOutput.error("配置文件不存在！", SsinDbCfg.class);
		} else {
			MyOutput.info("配置文件路径：" + cfgFilePath, SsinDbCfg.class);
		}
		try {
			SAXReader reader = new SAXReader();
			// Do not resolve external entities or DTDs from the config file
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(cfgFile);
			Element root = doc.getRootElement();
			List list = root.elements();

			// Children are read by position, not by name. The order must be type, host, database
			// name, username, password, then the tables element; a reordered file assigns the
			// wrong values.
			dbType = ((Element) list.get(0)).getText();
			dbHost = ((Element) list.get(1)).getText();
			dbName = ((Element) list.get(2)).getText();
			dbUsername = ((Element) list.get(3)).getText();
			dbPassword = ((Element) list.get(4)).getText();
			MyOutput.info("数据库类型：" + dbType, SsinDbCfg.class);
			MyOutput.info("数据库IP：" + dbHost, SsinDbCfg.class);
			MyOutput.info("数据库名字：" + dbName, SsinDbCfg.class);
			// The password is read but, unlike the other settings, not printed.
			MyOutput.info("数据库用户：" + dbUsername, SsinDbCfg.class);

			Element ElmTables = (Element) list.get(5);
			tableMap = new HashMap();
			for (Iterator iterTable = ElmTables.elementIterator("table"); iterTable
					.hasNext();) {
				Element elmtable = (Element) iterTable.next();
				Table table = new Table();
				table.setName(elmtable.attributeValue("name"));
				table.setChName(elmtable.attributeValue("chName"));
				table.setKeywordProp(elmtable.attributeValue("keywordProp"));
				table.setOrderBy(elmtable.attributeValue("orderBy"));
				// extGroupField defaults to an empty string when absent. extPageRows is set only
				// when its attribute is present.
				if (elmtable.attribute("extGroupField") != null) {
					table.setExtGroupField(elmtable
							.attributeValue("extGroupField"));
				} else {
					table.setExtGroupField("");
				}
				if (elmtable.attribute("extPageRows") != null) {
					table.setExtPageRows(elmtable
							.attributeValue("extPageRows"));
				}
				// Only the first key element is used. A table without one makes get(0) throw,
				// which ends parsing of all remaining tables through the catch.
				Element elmkey = (Element) elmtable.elements("key").get(0);
				Key key = new Key();
				key.setName(elmkey.attributeValue("name"));
				key.setType(elmkey.attributeValue("type"));
				key.setGenerator(elmkey.attributeValue("generator"));
				table.setKey(key);

				for (Iterator iterProps = elmtable
						.elementIterator("property"); iterProps.hasNext();) {
					Element elmProp = (Element) iterProps.next();
					Property prop = new Property();
					prop.setName(elmProp.attributeValue("name"));
					if (elmProp.attribute("allowNull") != null) {
						prop.setAllowNull(elmProp.attributeValue("allowNull"));
					}
					prop.setChName(elmProp.attributeValue("chName"));
					prop.setType(elmProp.attributeValue("type"));
					// length and tabIndex must be integers when present. A non-numeric value
					// throws NumberFormatException and stops the whole load in the same way.
					if (elmProp.attribute("length") != null) {
						prop.setLength(Integer.parseInt(elmProp
								.attributeValue("length")));
					}
					if (elmProp.attribute("tabIndex") != null) {
						prop.setTabIndex(Integer.parseInt(elmProp
								.attributeValue("tabIndex")));
					}
					// Display values, texts and type are taken only for byte, int and long
					// properties; other types ignore them. A property without a type attribute
					// throws here.
					if (prop.getType().equals("byte") || prop.getType().equals("int") || prop.getType().equals("long")) {
						if (elmProp.attribute("showValue") != null) {
							prop.setShowValue(elmProp.attributeValue("showValue"));
						}
						if (elmProp.attribute("showText") != null) {
							prop.setShowText(elmProp.attributeValue("showText"));
						}
						if (elmProp.attribute("showType") != null) {
							prop.setShowType(elmProp.attributeValue("showType"));
						}
					}
					table.addProp(prop);
				}

				for (Iterator iterMto = elmtable
						.elementIterator("many-to-one"); iterMto.hasNext();) {
					Element elmMto = (Element) iterMto.next();
					ManyToOne mto = new ManyToOne();
					mto.setName(elmMto.attributeValue("name"));
					if (elmMto.attribute("allowNull") != null) {
						mto.setAllowNull(elmMto.attributeValue("allowNull"));
					}
					mto.setChName(elmMto.attributeValue("chName"));
					mto.setType(elmMto.attributeValue("type"));
					mto.setForeignTable(elmMto.attributeValue("ForeignTable"));
					mto.setForeignKey(elmMto.attributeValue("ForeignKey"));
					mto.setForeignShowProp(elmMto
							.attributeValue("ForeignShowProp"));
					if (elmMto.attribute("ForeignConn") != null) {
						mto.setForeignConn(elmMto.attributeValue("ForeignConn"));
					}
					if (elmMto.attribute("tabIndex") != null) {
						mto.setTabIndex(Integer.parseInt(elmMto
								.attributeValue("tabIndex")));
					}
					table.addMto(mto);
				}
				// A later table with the same name replaces the earlier one.
				tableMap.put(table.getName(), table);
			}
		} catch (Exception e) {
			Log.error(e, this.getClass());
		}
		
		version = new Version();
		MyOutput.info("Ssin版本：" + version.getVersion_no(), SsinDbCfg.class);
		MyOutput.info("Ssin日期：" + version.getVersion_date(), SsinDbCfg.class);
		MyOutput.info("Ssin作者：" + version.getVersion_author(), SsinDbCfg.class);
	}
	
	public static SsinDbCfg getInstance() {
		if (instance == null) {
			instance = new SsinDbCfg();
		}
		return instance;
	}
	
	/**
	 * Maps dbType case-insensitively to a Params constant, so 'mysql' gives db_Mysql and
	 * 'SQLSERVER2005' gives db_SqlServer2005. Each call builds a new Conn with the stored host,
	 * database, user and password and a fetch size of 30.
	 */
	public Conn gnrConn() {
		Conn conn = null;
		if (dbType.equalsIgnoreCase("MySql")) {
			conn = new Conn(Params.db_Mysql);
		} else if (dbType.equalsIgnoreCase("SqlServer")) {
			conn = new Conn(Params.db_SqlServer);
		} else if (dbType.equalsIgnoreCase("SqlServer2005")) {
			conn = new Conn(Params.db_SqlServer2005);
		}
		conn.setConnParams(dbHost, dbName, dbUsername, dbPassword);
		conn.setFetchSize(30);
		return conn;
	}
	
	/**
	 * Returns null for a name the configuration does not define.
	 */
	public Table getTable(String name) {
		if (tableMap.containsKey(name)) {
			return (Table) tableMap.get(name);
		}
		return null;
	}
	
	/**
	 * Names come in HashMap key-set order, not in file order.
	 */
	public String[] getTableNames() {
		Set set = tableMap.keySet();
		String[] array = new String[set.size()];
		Iterator iter = set.iterator();
		for (int i=0; i<array.length; i++) {
			array[i] = new String((String)iter.next());
		}
		return array;
	}
	
	public int getTableCount() {
		return this.tableMap.size();
	}

	public String getDbType() {
		return dbType;
	}

	public Version getVersion() {
		return version;
	}
}
