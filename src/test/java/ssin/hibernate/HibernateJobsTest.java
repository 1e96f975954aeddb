package ssin.hibernate;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Before;
import org.junit.Test;

import test.tables.Banji;

/** H2–H8：MariaDB 测试库上的 Hibernate 辅助类（hibernate.cfg.xml） */
public class HibernateJobsTest {

	static final String BANJI = "test.tables.Banji";

	@Before
	public void clean() {
		Session s = BasicOper.openSession();
		Transaction tx = s.beginTransaction();
		BasicOper.deleteData(s, BANJI, null);
		tx.commit();
		s.close();
	}

	static Banji banji(String name, String code) {
		Banji b = new Banji();
		b.setName(name);
		b.setCode(code);
		return b;
	}

	static int count(String where) {
		Session s = BasicOper.openSession();
		int n = BasicOper.getTotalByStr(s, BANJI, where);
		s.close();
		return n;
	}

	@Test
	public void h2SessionsByAlias() throws Exception {
		Session s1 = MultiHibernateSessGnr.getSession("xunj");
		assertSame(s1, MultiHibernateSessGnr.getSession("xunj"));
		assertSame(s1, MultiHibernateSessGnr.getDefaultSession());
		Session s2 = MultiHibernateSessGnr.openSession("xunj");
		assertNotSame(s1, s2);
		s2.close();
		ssin.dbconnutil.Conn c = MultiHibernateSessGnr.getJdbcConn(null);
		assertTrue(c.connect());
		assertTrue(Arrays.asList(c.getTables()).contains("banji"));
		c.disConnect();
		ssin.dbconnutil.Conn t = MultiHibernateSessGnr.getTmpJdbcConn();
		assertTrue(t.connect());
		t.disConnect();
		MultiHibernateSessGnr.closeAllSession();
		assertFalse(s1.isOpen());
		assertSame(HibernateSessionFactory.getSession(), HibernateSessionFactory.getSession());
		HibernateSessionFactory.closeSession();
	}

	@Test
	public void h3BasicOper() throws Exception {
		Session s = BasicOper.openSession();
		Transaction tx = s.beginTransaction();
		BasicOper.insertAll(s, new Object[] { banji("一班", "c1"), banji("二班", "c2"), banji("三班", "c3") });
		tx.commit();
		WhereGnr wg = new WhereGnr();
		wg.addStr("code", WhereGnr._bigger, "c1");
		assertEquals(2, BasicOper.getTotal(s, BANJI, wg));
		OrderbyGnr ob = new OrderbyGnr();
		ob.addDesc("code");
		List page0 = BasicOper.getList(s, BANJI, wg, ob, 0, 1);
		List page1 = BasicOper.getList(s, BANJI, wg, ob, 1, 1);
		assertEquals("c3", ((Banji) page0.get(0)).getCode());
		assertEquals("c2", ((Banji) page1.get(0)).getCode());
		Banji max = (Banji) BasicOper.getMax(s, Banji.class);
		assertEquals("c3", max.getCode());
		assertEquals("三班", ((Banji) BasicOper.findByKey(s, Banji.class, max.getId())).getName());
		tx = s.beginTransaction();
		BasicOper.executeHsqlUpdate(s, "update " + BANJI + " set name='改' where code='c1'");
		tx.commit();
		s.close();
		assertEquals(1, count(" where t.name='改'"));

		File f = File.createTempFile("h3blob", ".bin");
		Files.write(f.toPath(), "blob 内容".getBytes("UTF-8"));
		Blob blob = BasicOper.toBlobFromFile(f);
		File back = BasicOper.toFileFromBlob(blob, new File(f.getPath() + ".back"), true);
		assertEquals("blob 内容", new String(Files.readAllBytes(back.toPath()), "UTF-8"));
		f.delete();
		back.delete();
	}

	public static class SaveService extends Service {
		boolean fail;
		protected void process() throws HibernateException {
			insert(banji("服务", "s1"));
			if (fail) throw new HibernateException("failed on purpose");
		}
		public String saveNamed(String name) {
			insert(banji(name, "s2"));
			return name + (getTotal(BANJI, null) + getTotalByStr(BANJI, " where t.code='s2'"));
		}
	}

	@Test
	public void h4ServiceCommitsOrRollsBack() {
		SaveService ok = new SaveService();
		ok.run();
		assertEquals(1, count(null));
		SaveService bad = new SaveService();
		bad.fail = true;
		bad.run();
		assertEquals(1, count(null));
		ssin.util.DMCArgHolder ah = new ssin.util.DMCArgHolder();
		ah.setArg(String.class, "动态");
		assertEquals("动态3", new SaveService().runBase("saveNamed", ah)); // 2 行，其中 1 行 s2
		assertEquals(1, count(" where t.name='动态'"));
	}

	@Test
	public void h5JdbcService() {
		final int[] rows = { -1 };
		new JDBCService() {
			protected void process() throws Exception {
				getConn().update("insert into banji(name,code) values ('jdbc','j1')");
				ResultSet rs = getConn().query("select count(*) from banji");
				rs.next();
				rows[0] = rs.getInt(1);
			}
		}.run();
		assertEquals(1, rows[0]);
	}

	@Test
	public void h6Daos() {
		Dao dao = new Dao("xunj");
		dao.save(banji("dao", "d1"));
		dao.getSession().flush();
		assertEquals(1, dao.getTotal(BANJI, null));
		Banji b = (Banji) dao.getList(BANJI, null, null, 0, 10).get(0);
		assertEquals("dao", ((Banji) dao.findByKey(Banji.class, b.getId())).getName());
		dao.delete(b);
		dao.getSession().flush();
		assertEquals(0, dao.getTotal(BANJI, null));
	}

	@Test
	public void h7SqlOnASession() throws Exception {
		Session s = BasicOper.openSession();
		SqlConn sc = BasicOper.getSqlConn(s);
		assertTrue(sc.update("insert into banji(name,code) values ('sql','q1')"));
		sc.startTransaction();
		sc.update("insert into banji(name,code) values ('rolled','q2')");
		sc.rollback();
		sc.stopTransaction();
		ResultSet rs = sc.query("select name from banji");
		assertTrue(rs.next());
		assertEquals("sql", rs.getString(1));
		assertFalse(rs.next());
		sc.update("drop index if exists code on banji");
		assertTrue(sc.createIndexMysql("banji", "code", true));
		assertTrue(Arrays.asList(sc.getIndexesMysql("banji")).contains("code"));
		sc.update("drop index code on banji");
		s.close();

		Conn hc = new Conn();
		assertTrue(hc.connect());
		assertTrue(hc.update("insert into banji(name,code) values ('hconn','h1')"));
		assertEquals(2, count(null));
		hc.disConnect();
	}

	public static class Nested extends TxSuper {
		public void outer() {
			session.save(banji("外", "o"));
			doVoidMethod("inner");
		}
		public void inner() {
			session.save(banji("内", "i"));
		}
		public void outerFailing() {
			session.save(banji("外2", "o2"));
			doVoidMethod("innerFailing");
		}
		public void innerFailing() {
			throw new IllegalStateException("inner fails");
		}
	}

	@Test
	public void h8NestedTransactions() {
		Nested n = new Nested();
		n.openSession();
		n.doVoidMethod("outer");
		assertEquals(2, count(null));
		n.doVoidMethod("outerFailing");
		assertEquals(2, count(null));
		n.closeSession();
		ssin.test.Test1 t = new ssin.test.Test1();
		t.openSession();
		t.doVoidMethod("a1");
		t.closeSession();
	}
}
