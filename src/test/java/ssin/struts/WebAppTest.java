package ssin.struts;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssin.dbcfg.SsinDbCfgTest;
import ssin.hibernate.BasicService;
import ssin.spring.DaoManager;

/** src/main/webapp 在 Jetty 9.4 中，经 HTTP 调用 */
public class WebAppTest {

	/**
	 * Created and started in start, stopped in stop; all tests share it.
	 */
	static Server server;
	/**
	 * Base URL built from the connector's actual port, known only after start.
	 */
	static String base;
	/**
	 * Everything printed to System.out while Jetty started, including the startup servlet's
	 * messages.
	 */
	static String startOutput;

	@BeforeClass
	public static void start() throws Exception {
		// Leaves exactly one banji row, 一班 with code b01, which the fn4 page reads.
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/ssintest", "ssin", "ssin");
		c.createStatement().execute("delete from banji");
		c.createStatement().execute("insert into banji(name,code) values ('一班','b01')");
		c.close();
		server = new Server();
		// No port is set, so the connector binds a free one; getLocalPort reports it after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// The webapp loads classes from the test classpath first, so it shares singletons such as
		// DaoManager with the test code.
		app.setParentLoaderPriority(true);
		// JSP：Jetty 的启动器在嵌入时不跑，这两样由测试设置
		app.setAttribute("org.apache.tomcat.InstanceManager", new org.apache.tomcat.SimpleInstanceManager());
		javax.servlet.jsp.JspFactory.setDefaultFactory(new org.apache.jasper.runtime.JspFactoryImpl());
		server.setHandler(app);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped only around server.start and restored in finally even if start
		// fails.
		System.setOut(new PrintStream(out, true));
		try {
			server.start();
		} finally {
			System.setOut(old);
		}
		startOutput = out.toString();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Fetches path and returns the body decoded as UTF-8; a non-200 response is read from the
	 * error stream so its body becomes the assertion message.
	 */
	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		assertEquals(out.toString("UTF-8"), 200, c.getResponseCode());
		return out.toString("UTF-8");
	}

	@Test
	public void dispatcher() throws Exception {
		String xml = get("/base2.do?ActC=ActionTpl&ActM=fn1");
		// fn1 returns an XML listing whose total is 8 and whose eighth record is 区域8.
		assertTrue(xml, xml.contains("<totalCount>8</totalCount>"));
		assertTrue(xml, xml.contains("<record><id>8</id><name>区域8</name></record>"));
		assertEquals("{success:true,issucc:true,stmt:'test string here from fn3'}",
				get("/base2.do?ActC=ActionTpl&ActM=fn2&param1=a&first=b").trim());
		assertEquals("{success:true,issucc:true,stmt:'test string here from fn3'}",
				get("/base2.do?ActC=ActionTpl&ActM=fn3&param1=" + URLEncoder.encode("值", "UTF-8")).trim());
		String fn4 = get("/base2.do?ActC=ActionTpl&ActM=fn4");
		assertTrue(fn4, fn4.contains("一班  b01<br>") && fn4.contains("just test string from fn4"));
		assertTrue(get("/base2.do?ActC=ActionTpl&ActM=fn5").contains("cc=2222"));
		String test2 = get("/base2.do?ActC=ssin.struts.action.Test&ActM=fn2&areaId=3");
		assertTrue(test2, test2.contains("<totalCount>20</totalCount>") && test2.contains("<name>门点319</name>"));
		// An unknown ActC yields an empty 200 body, and an unknown ActM yields a body mentioning
		// NullPointerException.
		assertEquals("", get("/base2.do?ActC=NoSuchAction&ActM=fn1").trim());
		assertTrue(get("/base2.do?ActC=ActionTpl&ActM=noSuchMethod").contains("NullPointerException"));
	}

	@Test
	public void startupServlet() {
		assertTrue(startOutput, startOutput.contains("doInit by SysInitImpl"));
		assertNotNull(DaoManager.getInstance().getDao("TmpDao"));
		assertEquals("ssin.spring.dao", DaoManager.Dao_Base_package);
	}

	/** 测试自己的 ActionBase 子类：方法名由 ActM 指定，经它的 Service 存取 */
	public static class CountAction extends ActionBase {
		/**
		 * Writes its own reply and returns a null forward, so no page is forwarded to.
		 */
		protected ActionForward execute(ActionContext context) {
			context.write("no method");
			return null;
		}
		/**
		 * handle is set to this instance itself.
		 */
		protected void setHandle() {
			handle = this;
		}
		public ActionForward count(ActionContext context) throws Exception {
			BasicService s = getService();
			// The wait parameter, in milliseconds, keeps the request in progress long enough for a
			// second one to overlap it.
			Thread.sleep(Long.parseLong(context.getParameter("wait")));
			context.write("count=" + s.getTotal("test.tables.Banji", null));
			return null;
		}
	}

	/** 一次请求的输出 */
	static String call(ActionBase action, long wait) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ActM", "count");
		params.put("wait", String.valueOf(wait));
		StringWriter body = new StringWriter();
		final PrintWriter writer = new PrintWriter(body);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(WebAppTest.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
		action.execute(null, null, SsinDbCfgTest.request(params), response);
		writer.flush();
		return body.toString().trim();
	}

	@Test
	public void actionBaseSubclass() throws Exception {
		final CountAction action = new CountAction();
		assertEquals("count=1", call(action, 0));
		// 同一个 action 实例上的两个请求：第二个不用第一个结束时关掉的 service
		final String[] first = new String[1];
		Thread t = new Thread() {
			public void run() { first[0] = call(action, 300); }
		};
		t.start();
		// The 100 ms head start puts the second call inside the first one's 300 ms wait, so both
		// run on the same action at once.
		Thread.sleep(100);
		assertEquals("count=1", call(action, 300));
		t.join();
		assertEquals("count=1", first[0]);
	}

	/**
	 * Nested beans for dotted property paths: A holds B, which holds C with a name.
	 */
	public static class C { private String name; public String getName() { return name; } public void setName(String n) { name = n; } }
	public static class B { private C c; public C getC() { return c; } public void setC(C c) { this.c = c; } }
	public static class A {
		private B b;
		private int num;
		public B getB() { return b; } public void setB(B b) { this.b = b; }
		public int getNum() { return num; } public void setNum(int n) { num = n; }
	}

	public static class Parent { private Kid kid; public Kid getKid() { return kid; } public void setKid(Kid k) { kid = k; } }
	public static class Kid {
		private Parent parent;
		private String name;
		public Parent getParent() { return parent; } public void setParent(Parent p) { parent = p; }
		public String getName() { return name; } public void setName(String n) { name = n; }
	}

	@Test(timeout = 10000)
	public void backReference() {
		// 子对象回指父对象：属性名照样列出，不无限展开
		Parent p = new Parent();
		p.setKid(new Kid());
		p.getKid().setParent(p);
		// The 10-second timeout is what turns endless expansion into a test failure.
		assertTrue(java.util.Arrays.asList(ActionUtil.getPropNames(p)).contains("kid.name"));
	}

	@Test
	public void fillingBeans() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("num", "5");
		params.put("b.c.name", "三层");
		params.put("ActC", "x");
		A a = new A();
		// Fills a from the parameters: "5" is converted to the int num, b.c.name creates the
		// missing B and C on the way, and ActC, having no matching property, leaves a unchanged.
		new ActionContext(null, null, SsinDbCfgTest.request(params), null).loadPropertyTo(a);
		assertEquals(5, a.getNum());
		assertEquals("三层", a.getB().getC().getName());
		A a2 = new A();
		// setProperty walks the same dotted path on a fresh bean, creating B and C as it goes.
		ActionUtil.setProperty(a2, "b.c.name", "直接");
		assertEquals("直接", a2.getB().getC().getName());
	}
}
