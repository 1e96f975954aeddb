/*
 * Bean holding a page of records and a total count. When GnrJson.gnr serialises it with
 * JSONObject, the getters become its record and totalCount properties.
 */
package ssin.dbcfg;

public class JsonVo {
	private Object[] record;
	private int totalCount;

	public JsonVo() {
	}
	
	public JsonVo(Object[] objs, int total) {
		record = objs;
		totalCount = total;
	}
	
	/**
	 * Without an explicit total, the count is the array length, and 0 for null.
	 */
	public JsonVo(Object[] objs) {
		record = objs;
		if (objs != null) {
			totalCount = objs.length;
		} else {
			totalCount = 0;
		}
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public Object[] getRecord() {
		return record;
	}

	public void setRecord(Object[] record) {
		this.record = record;
	}
}
