/*
 * Sample action methods, each a different handler shape. fn1 takes the context, puts a record
 * array on the request and returns a named forward. fn2 and fn3 use the inherited context field
 * and return a string built by GnrJson.gnrStmt. fn4 writes a database query straight to the
 * response. fn5 returns a "jsp:" page path.
 */
package ssin.struts.action;

import java.util.List;

import org.apache.struts.action.ActionForward;

import ssin.dbcfg.GnrJson;
import ssin.dbcfg.SsinRecord;
import ssin.struts.ActionContext;
import ssin.struts.ActionSupport2;

import test.tables.Banji;

/**
 * 
 * 返回类型可以是String、ActionForward,返回null时没有转发。<br>
 * <p>
 * 传入参数类型
 * </p>
 * 可以是ActionContext，或者Po
 */

public class ActionTpl extends ActionSupport2 {
	public ActionForward fn1(ActionContext context) {
		context.setContentTypeToUTF8();
		// Builds eight records with ids "1" to "8" and names "区域1" to "区域8", so totalCount becomes
		// "8".
		SsinRecord records[] = new SsinRecord[8];
		for (int i = 0; i < records.length; i++) {
			records[i] = new SsinRecord();
			records[i].put("id", (i + 1) + "");
			records[i].put("name", "区域" + (i + 1));
		}
		context.getRequest().setAttribute("records", records);
		context.getRequest().setAttribute("totalCount", records.length + "");
		return context.getForward("recordsXML");
	}

	public String fn2() {

		System.out.println("param1 value is : " + context.getParameter("param1"));
		System.out.println("first value is : " + context.getParameter("first"));
		return GnrJson.gnrStmt(true, "test string here from fn3");
	}

	public String fn3(Po1 po) {

		// The value is read but discarded, and the result does not depend on it.
		context.getParameter("param1");

		return GnrJson.gnrStmt(true, "test string here from fn3");
	}

	public void fn4() {
		// Uses the inherited commDao with an HQL query. Each Banji row is written as name, two
		// spaces, code and "<br>".
		List<Banji> list = commDao.find("from test.tables.Banji as t");
		for (Banji po : list) {
			context.write(po.getName() + "  " + po.getCode() + "<br>");
		}
		context.write("just test string from fn4");
	}

	/**
	 * 返回JSP页面
	 */
	public String fn5() {

		context.getRequest().setAttribute("cc", "2222");

		// Sets the request attribute cc just before returning the path, so that index.jsp can read
		// it.
		return "jsp:/index.jsp";
	}
}
