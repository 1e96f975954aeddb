/*
 * Builds response text in JavaScript object-literal form by string concatenation: unquoted keys,
 * single-quoted values, and either success and issucc flags or a totalCount with a record array.
 * The JsonVo overload instead serialises the bean through json-lib's JSONObject.
 */
package ssin.dbcfg;

import net.sf.json.JSONObject;

public class GnrJson {
	
	//写进单引号字符串的值：转义反斜杠、单引号和换行（null 照旧写成 'null'）
	private static String toJsText(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
	
	public static String gnrStmt(boolean isSucc, String stmt) {
		if (stmt!=null) {
			return "{success:true,issucc:" + isSucc + ",stmt:'" + toJsText(stmt) + "'}";	
		} else {
			return "{success:true,issucc:" + isSucc + "}";
		}
	}
	
	public static String gnrOne(boolean isSucc, SsinRecord record) {
		if (record == null) {
			return "{success:true,issucc:" + isSucc + "}";
		}
		// Each key becomes one key:'value' pair, with commas only between pairs, after the success
		// and issucc prefix.
		String str = "{success:true,issucc:" + isSucc + ",";
		String[] keys = record.getKeys();
		for (int j = 0; j < keys.length; j++) {
			str += keys[j] + ":'"
			+ toJsText(record.getValue(keys[j])) + "'";
			if (j < keys.length - 1) {
				str += ",";
			}
		}
		str += "}";
		return str;
	}

	public static String gnr(SsinRecord[] records, int total) {
		if (records == null) {
			return "";
		}
		// A single record that carries an error value is an error result. Its text is returned as
		// is, without the totalCount wrapper.
		if (records.length == 1 && records[0].getValue("error") != null) {
			return records[0].getValue("error");
		}
		// total is written as given, so it may exceed the number of records on the page. For
		// example, records {id:'1'} and {id:'2'} with total 57 give
		// {totalCount:57,record:[{id:'1'},{id:'2'}]}.
		String str = "{totalCount:" + total + ",record:[";
		for (int i = 0; i < records.length; i++) {
			String[] keys = records[i].getKeys();
			String tmp = "{";
			for (int j = 0; j < keys.length; j++) {
				tmp += keys[j] + ":'"
				+ toJsText(records[i].getValue(keys[j])) + "'";
				if (j < keys.length - 1) {
					tmp += ",";
				}
			}
			tmp += "}";
			if (i < records.length - 1) {
				tmp += ",";
			}
			str += tmp;
		}
		str += "]}";
		return str;
	}
	
	public static String gnr(JsonVo vo) {
		JSONObject obj=JSONObject.fromObject(vo);
		return obj.toString();
	}
}
