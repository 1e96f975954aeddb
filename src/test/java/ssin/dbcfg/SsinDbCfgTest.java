package ssin.dbcfg;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

import ssin.dbconnutil.Conn;
import ssin.struts.ActionContext;

/** ssinDbCfg.xml 中的 dept、emp 两表，MariaDB 测试库 */
public class SsinDbCfgTest {

	private Conn conn;

	@Before
	public void fill() {
		conn = SsinDbCfg.getInstance().gnrConn();
		assertTrue(conn.connect());
		conn.update("delete from emp");
		conn.update("delete from dept");
		conn.update("insert into dept(id,name,code) values (1,'研发',10),(2,'市场',20)");
		conn.update("insert into emp(id,name,sex,salary,hired,birthday,ontime,memo,dept_id) values"
				+ " (1,'张三',1,100.5,'2012-01-02 08:30:00','1990-05-04 00:00:00','2008-01-01 09:00:00','a',1),"
				+ " (2,'李四',0,200,null,null,null,'b',2),"
				+ " (3,'王五',1,300,'2013-03-04 10:00:00',null,null,'张',null)");
	}

	/** 容器按 ISO-8859-1 解出的 UTF-8 参数 */
	static String asContainerDecodes(String s) throws Exception {
		return new String(s.getBytes("UTF-8"), "ISO-8859-1");
	}

	/** 只答 getParameter 和 getParameterNames 的请求 */
	public static HttpServletRequest request(final Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(SsinDbCfgTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("getParameterNames")) return java.util.Collections.enumeration(params.keySet());
						return m.getName().equals("getParameter") ? params.get(a[0]) : null;
					}
				});
	}

	static ActionContext context(final Map<String, String> params) {
		return new ActionContext(null, null, request(params), null);
	}

	@Test
	public void totalsPagesAndForeignValues() {
		Table emp = SsinDbCfg.getInstance().getTable("emp");
		assertEquals(3, emp.getRecordTotal(null));
		assertEquals(2, emp.getRecordTotal("张")); // name 或 memo 含“张”
		// 关键字字段里有数值字段：文字关键字只在文字字段上匹配，数字关键字也匹配数值字段
		emp.setKeywordProp("name,salary");
		assertEquals(1, emp.getRecordTotal("张"));
		assertEquals(1, emp.getRecordTotal("200"));
		emp.setKeywordProp("name,memo");

		SsinRecord[] page1 = emp.getRecords(0, 2, null);
		assertEquals(2, page1.length);
		assertEquals("张三", page1[0].getValue("name"));
		assertEquals("男", page1[0].getValue("sex_showType"));
		assertEquals("研发", page1[0].getValue("dept_id_dept_name"));
		assertEquals("2012-01-02 08:30:00", page1[0].getValue("hired"));
		assertEquals("1990-05-04", page1[0].getValue("birthday"));
		assertEquals("09:00:00", page1[0].getValue("ontime"));
		// 可空的日期时间列为 NULL 时整页照常返回
		assertNull(page1[1].getValue("hired"));
		assertNull(page1[1].getValue("ontime"));
		SsinRecord[] page2 = emp.getRecords(2, 2, null);
		assertEquals(1, page2.length);
		assertEquals("----", page2[0].getValue("dept_id_dept_name"));

		SelectObj[] depts = emp.getForeignValue("dept_id", "dept", "id", "name", null);
		assertEquals(3, depts.length);
		assertEquals("0", depts[0].getValue());
		assertEquals("----", depts[0].getText());
		assertEquals("市场", depts[2].getText());
	}

	@Test
	public void addModifyAndDelete() throws Exception {
		Table emp = SsinDbCfg.getInstance().getTable("emp");
		Map<String, String> p = new HashMap<String, String>();
		p.put("curId", "0");
		p.put("name", asContainerDecodes("赵六"));
		p.put("sex", "0");
		p.put("salary", "1.25");
		p.put("hired", "2014-02-03 04:05:06");
		p.put("birthday", "2000-01-02");
		p.put("ontime", "07:08:09");
		p.put("memo", asContainerDecodes("新'员工"));
		p.put("dept_id", "0");
		assertEquals("ok", emp.am(context(p)));
		assertEquals(1, emp.getRecordTotal("赵六"));
		SsinRecord added = emp.getRecords(3, 1, null)[0];
		assertEquals("新'员工", added.getValue("memo"));
		assertEquals("2000-01-02", added.getValue("birthday"));
		assertEquals("----", added.getValue("dept_id_dept_name"));

		p.put("curId", added.getValue("id"));
		p.put("dept_id", "2");
		assertEquals("ok", emp.am(context(p)));
		assertEquals("市场", emp.getRecords(3, 1, null)[0].getValue("dept_id_dept_name"));

		Table dept = SsinDbCfg.getInstance().getTable("dept");
		assertTrue(dept.delete("2").contains("无法删除"));
		conn.update("delete from emp where dept_id=1");
		assertEquals("ok", dept.delete("1"));
		assertEquals(1, dept.getRecordTotal(null));
	}

	int connections() throws Exception {
		java.sql.ResultSet rs = conn.query("show status like 'Threads_connected'");
		rs.next();
		return rs.getInt(2);
	}

	@Test
	public void foreignKeyToItself() throws Exception {
		Table self = new Table();
		self.setName("dept");
		Key key = new Key();
		key.setName("id");
		self.setKey(key);
		Property name = new Property();
		name.setName("name");
		name.setType("string");
		self.addProp(name);
		ManyToOne up = new ManyToOne();
		up.setName("code");
		up.setForeignTable("dept");
		up.setTabIndex(1);
		self.addMto(up);
		Map<String, String> p = new HashMap<String, String>();
		p.put("curId", "1");
		p.put("name", "x");
		p.put("code", "1");
		int before = connections();
		for (int i = 0; i < 3; i++) {
			assertEquals("外键不能是主键本身", self.am(context(p)));
		}
		int after = connections();
		assertTrue(before + " -> " + after, after <= before); // 每次拒绝都断开了连接
	}

	@Test
	public void extJson() {
		assertEquals("{success:true,issucc:false,stmt:'错'}", GnrJson.gnrStmt(false, "错"));
		SsinRecord r = new SsinRecord();
		r.put("id", "1");
		r.put("name", "a");
		assertEquals("{success:true,issucc:true,id:'1',name:'a'}", GnrJson.gnrOne(true, r));
		assertEquals("{totalCount:5,record:[{id:'1',name:'a'}]}", GnrJson.gnr(new SsinRecord[] { r }, 5));
		// 值中的单引号、反斜杠、换行：结构不变，值原样读回
		SsinRecord q = new SsinRecord();
		q.put("memo", "it's a\\b\nc");
		assertEquals("it's a\\b\nc", net.sf.json.JSONObject.fromObject(GnrJson.gnrOne(true, q)).getString("memo"));
		assertEquals("it's a\\b\nc", net.sf.json.JSONObject.fromObject(GnrJson.gnr(new SsinRecord[] { q }, 1))
				.getJSONArray("record").getJSONObject(0).getString("memo"));
		assertEquals("it's", net.sf.json.JSONObject.fromObject(GnrJson.gnrStmt(true, "it's")).getString("stmt"));
		assertEquals("{\"record\":[\"x\"],\"totalCount\":1}", GnrJson.gnr(new JsonVo(new Object[] { "x" })));
		assertEquals("{\"name\":\"n\"}", new NamedJson().toJsonString());
	}

	public static class NamedJson extends JsonBase {
		public String getName() { return "n"; }
	}
}
