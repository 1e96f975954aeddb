/*
 * Collects sort fields and their directions in two lists that always grow together, and renders
 * them as a query order by clause. Each field is prefixed with t or a given alias. With no fields
 * an empty string is returned, so the result can be appended to a query unconditionally.
 */
package ssin.hibernate;

import java.util.ArrayList;
import java.util.List;

public class OrderbyGnr {
	private List<String> fields = new ArrayList<String>();
	private List<String> order = new ArrayList<String>();

	public void addAsc(String field) {
		fields.add(field);
		order.add("asc");
	}

	public void addDesc(String field) {
		fields.add(field);
		order.add("desc");
	}

	public String getOrderbyStmt() {
		if (fields.size() != order.size())
			return "";
		if (fields.size() == 0)
			return "";
		int size = fields.size();
		String str = " order by ";
		for (int i = 0; i < size; i++) {
			String f = fields.get(i);
			String o = order.get(i);
			// For example, addAsc(name) then addDesc(id) yields " order by t.name asc,t.id desc ",
			// with padding spaces so it can be concatenated directly.
			str += "t." + f + " " + o;
			if (i < size - 1)
				str += ",";
		}
		str += " ";
		return str;
	}

	/**
	 * 以指定的别名作为字段前缀生成排序条件，供关联查询用
	 */
	public String getOrderbyStmt(String alia) {
		if (fields.size() != order.size())
			return "";
		if (fields.size() == 0)
			return "";
		int size = fields.size();
		String str = " order by ";
		for (int i = 0; i < size; i++) {
			String f = fields.get(i);
			String o = order.get(i);
			str += alia + "." + f + " " + o;
			if (i < size - 1)
				str += ",";
		}
		str += " ";
		return str;
	}
}
