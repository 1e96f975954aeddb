<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" import="ssin.dbcfg.SsinRecord"%><%!
	// XML 文本转义
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%><?xml version="1.0" encoding="UTF-8"?>
<dataset>
<totalCount><%= esc((String) request.getAttribute("totalCount")) %></totalCount>
<%
	SsinRecord[] records = (SsinRecord[]) request.getAttribute("records");
	if (records != null) {
		for (SsinRecord r : records) {
			out.print("<record>");
			for (String key : r.getKeys()) {
				out.print("<" + key + ">" + esc(r.getValue(key)) + "</" + key + ">");
			}
			out.println("</record>");
		}
	}
%>
</dataset>
