package ssin.dbcfg;

import net.sf.json.JSONObject;

public class GnrJson {
	
	
	public static String gnrStmt(boolean isSucc, String stmt) {
		if (stmt!=null) {
			return "{success:true,issucc:" + isSucc + ",stmt:'" + stmt + "'}";	
		} else {
			return "{success:true,issucc:" + isSucc + "}";
		}
	}
	
	public static String gnrOne(boolean isSucc, SsinRecord record) {
		if (record == null) {
			return "{success:true,issucc:" + isSucc + "}";
		}
		String str = "{success:true,issucc:" + isSucc + ",";
		String[] keys = record.getKeys();
		for (int j = 0; j < keys.length; j++) {
			str += keys[j] + ":'"
			+ record.getValue(keys[j]) + "'";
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
		if (records.length == 1 && records[0].getValue("error") != null) {
			return records[0].getValue("error");
		}
		String str = "{totalCount:" + total + ",record:[";
		for (int i = 0; i < records.length; i++) {
			String[] keys = records[i].getKeys();
			String tmp = "{";
			for (int j = 0; j < keys.length; j++) {
				tmp += keys[j] + ":'"
				+ records[i].getValue(keys[j]) + "'";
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
