/*
 * Handler methods in a class that does not extend ActionSupport2, so each one receives the
 * ActionContext as a parameter. fn1, fn2 and fn3 each fill a fixed SsinRecord array, store it with
 * its length as "totalCount" on the request, and forward to "recordsXML". fn8 exchanges one string
 * with the client over the raw request and response streams. fn5 to fn11 only print or return
 * null, and a null ActionForward means no forward.
 */
package ssin.struts.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.apache.struts.action.ActionForward;

import ssin.dbcfg.Key;
import ssin.dbcfg.SsinRecord;
import ssin.struts.ActionContext;

public class Test {
	public ActionForward fn1(ActionContext context) {
		context.setContentTypeToUTF8();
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

	public ActionForward fn2(ActionContext context) {
		context.setContentTypeToUTF8();
		String area_id = context.getParameter("areaId");

		// With no areaId parameter the method returns null, so no forward happens and the response
		// stays empty.
		if (area_id == null) {
			return null;
		}

		// A non-numeric areaId throws NumberFormatException here, and this method does not catch
		// it.
		Long aId = Long.parseLong(area_id);
		// Builds twenty child records; for areaId 3 the ids and names run from 300 to 319.
		SsinRecord records[] = new SsinRecord[20];
		for (int i = 0; i < records.length; i++) {
			records[i] = new SsinRecord();
			// id 由上级 id 乘 100 再加序号组成
			records[i].put("id", (aId * 100 + i) + "");
			records[i].put("name", "门点" + (aId * 100 + i));
		}
		context.getRequest().setAttribute("records", records);
		context.getRequest().setAttribute("totalCount", records.length + "");
		return context.getForward("recordsXML");
	}

	public ActionForward fn3(ActionContext context) {
		context.setContentTypeToUTF8();
		SsinRecord records[] = new SsinRecord[5];
		for (int i = 0; i < records.length; i++) {
			records[i] = new SsinRecord();
			records[i].put("id", (i + 1) + "");
			records[i].put("name", "时间" + (i + 1));
			// Adds a third key, StrShow, next to id and name.
			records[i].put("StrShow", "详情" + (i + 1));
		}
		context.getRequest().setAttribute("records", records);
		context.getRequest().setAttribute("totalCount", records.length + "");
		return context.getForward("recordsXML");
	}

	public ActionForward fn4(ActionContext context) {
		// Forwards without setting records or totalCount, so the view sees only whatever
		// attributes are already on the request.
		return context.getForward("recordsXML");
	}

	public ActionForward fn5(ActionContext context) {
		System.out.println("fn5");
		return null;
	}

	public ActionForward fn6(ActionContext context) {
		System.out.println("fn6");
		return null;
	}

	public ActionForward fn7(ActionContext context) {
		System.out.println("fn7");
		return null;
	}

	public ActionForward fn8(ActionContext context) {
		try {
			// Prints the "iceking" header, which is null if the client did not send it.
			System.out.println(context.getRequest().getHeader("iceking"));
			DataInputStream dis = new DataInputStream(context.getRequest().getInputStream());
			// readUTF expects a two-byte length followed by modified UTF-8. The client must send
			// data in that form and read the reply with readUTF.
			System.out.println("接受数据：" + dis.readUTF());
			dis.close();
			DataOutputStream dos = new DataOutputStream(context.getResponse().getOutputStream());
			dos.writeUTF("from fn8 333333333");
			dos.flush();
			dos.close();
		} catch (Exception e) {
			// Any failure is only printed, and the method still returns null, so there is no
			// forward.
			e.printStackTrace();
		}

		return null;
	}

	public String fn9(ActionContext context, Key key) {
		return null;
	}

	public String fn10() {
		return null;
	}

	public void fn11() {

	}
}
