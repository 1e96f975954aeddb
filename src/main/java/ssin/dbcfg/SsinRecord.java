package ssin.dbcfg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条记录：按加入顺序保存的字段名与字符串值
 */
public class SsinRecord {
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String[] getKeys() {
		return values.keySet().toArray(new String[values.size()]);
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
