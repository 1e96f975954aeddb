/*
 * Exercises the Hibernate helpers against the test database named in hibernate.cfg.xml, using the
 * banji table mapped to Banji. clean runs before every test and empties banji, so every row count
 * asserted here is absolute. The tests cover per-thread session caching by alias, where-clause and
 * order building with paging through BasicOper, Service and JDBCService committing or rolling back
 * around process, Dao, SqlConn on a session, and TxSuper's nested calls by method name. main is
 * launched only in a child JVM that has a different configuration.
 */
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

/** MariaDB 测试库上的 Hibernate 辅助类（hibernate.cfg.xml） */
public class HibernateHelpersTest {

	/**
	 * Entity name used in HQL strings; the where fragments below refer to it through the alias t.
	 */
	static final String BANJI = "test.tables.Banji";

	@Before
	public void clean() {
		Session s = BasicOper.openSession();
		Transaction tx = s.beginTransaction();
		// A null where clause deletes every row of the entity.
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

	/**
	 * Uses a session of its own, so the count reads the database rather than another session's
	 * pending changes; where is an HQL fragment such as " where t.name='x'", or null for all rows.
	 */
	static int count(String where) {
		Session s = BasicOper.openSession();
		int n = BasicOper.getTotalByStr(s, BANJI, where);
		s.close();
		return n;
	}

	@Test
	public void sessionsByAlias() throws Exception {
		Session s1 = MultiHibernateSessGnr.getSession("xunj");
		// getSession caches one session per thread and alias, and for this configuration the
		// default session is the one cached for "xunj".
		assertSame(s1, MultiHibernateSessGnr.getSession("xunj"));
		assertSame(s1, MultiHibernateSessGnr.getDefaultSession());
		// 另一个线程得到它自己的 Session
		final Session[] other = new Session[1];
		Thread th = new Thread() {
			public void run() { other[0] = MultiHibernateSessGnr.getSession("xunj"); }
		};
		th.start();
		th.join();
		assertNotSame(s1, other[0]);
		other[0].close();
		// openSession returns a new session rather than the cached one, so the caller closes it.
		Session s2 = MultiHibernateSessGnr.openSession("xunj");
		assertNotSame(s1, s2);
		s2.close();
		// A null alias selects the default configuration, and the JDBC Conn it yields reaches the
		// same database, since banji is listed.
		ssin.dbconnutil.Conn c = MultiHibernateSessGnr.getJdbcConn(null);
		assertTrue(c.connect());
		assertTrue(Arrays.asList(c.getTables()).contains("banji"));
		c.disConnect();
		ssin.dbconnutil.Conn t = MultiHibernateSessGnr.getTmpJdbcConn();
		assertTrue(t.connect());
		t.disConnect();
		// closeAllSession closes the cached sessions, including s1 taken above.
		MultiHibernateSessGnr.closeAllSession();
		assertFalse(s1.isOpen());
		assertSame(HibernateSessionFactory.getSession(), HibernateSessionFactory.getSession());
		HibernateSessionFactory.closeSession();
	}

	@Test
	public void basicOper() throws Exception {
		Session s = BasicOper.openSession();
		Transaction tx = s.beginTransaction();
		BasicOper.insertAll(s, new Object[] { banji("一班", "c1"), banji("二班", "c2"), banji("三班", "c3") });
		tx.commit();
		WhereGnr wg = new WhereGnr();
		// The string comparison code > 'c1' keeps c2 and c3, giving 2.
		wg.addStr("code", WhereGnr._bigger, "c1");
		assertEquals(2, BasicOper.getTotal(s, BANJI, wg));
		OrderbyGnr ob = new OrderbyGnr();
		ob.addDesc("code");
		// With one row per call and code descending, the first call yields c3 and the second
		// yields c2.
		List page0 = BasicOper.getList(s, BANJI, wg, ob, 0, 1);
		List page1 = BasicOper.getList(s, BANJI, wg, ob, 1, 1);
		assertEquals("c3", ((Banji) page0.get(0)).getCode());
		assertEquals("c2", ((Banji) page1.get(0)).getCode());
		// getMax returns c3, the row inserted last, and its id then drives findByKey.
		Banji max = (Banji) BasicOper.getMax(s, Banji.class);
		assertEquals("c3", max.getCode());
		assertEquals("三班", ((Banji) BasicOper.findByKey(s, Banji.class, max.getId())).getName());
		tx = s.beginTransaction();
		// The HQL update is committed before the session closes, so the count taken in a separate
		// session sees the new name.
		BasicOper.executeHsqlUpdate(s, "update " + BANJI + " set name='改' where code='c1'");
		tx.commit();
		s.close();
		assertEquals(1, count(" where t.name='改'"));

		File f = File.createTempFile("blob", ".bin");
		Files.write(f.toPath(), "blob 内容".getBytes("UTF-8"));
		// Round trip from file bytes to a Blob and back into a new file; UTF-8 is used on both
		// sides, so the text compares equal.
		Blob blob = BasicOper.toBlobFromFile(f);
		File back = BasicOper.toFileFromBlob(blob, new File(f.getPath() + ".back"), true);
		assertEquals("blob 内容", new String(Files.readAllBytes(back.toPath()), "UTF-8"));
		f.delete();
		back.delete();
	}

	/**
	 * process inserts one row and can be made to throw; since count stays at 1 after the failing
	 * run, run rolls back the insert when process throws a HibernateException.
	 */
	public static class SaveService extends Service {
		boolean fail;
		protected void process() throws HibernateException {
			insert(banji("服务", "s1"));
			if (fail) throw new HibernateException("failed on purpose");
		}
		public String saveNamed(String name) {
			insert(banji(name, "s2"));
			// The totals are taken after the insert in the same unit of work: one earlier row plus
			// this one gives 2, plus 1 row with code s2, so the name gets 3 appended.
			return name + (getTotal(BANJI, null) + getTotalByStr(BANJI, " where t.code='s2'"));
		}
	}

	@Test
	public void serviceCommitsOrRollsBack() {
		SaveService ok = new SaveService();
		ok.run();
		assertEquals(1, count(null));
		SaveService bad = new SaveService();
		bad.fail = true;
		bad.run();
		assertEquals(1, count(null));
		ssin.util.DMCArgHolder ah = new ssin.util.DMCArgHolder();
		ah.setArg(String.class, "动态");
		// runBase calls the named method with the arguments held in DMCArgHolder and returns its
		// result; the row that method inserts is committed.
		assertEquals("动态3", new SaveService().runBase("saveNamed", ah)); // 2 行，其中 1 行 s2
		assertEquals(1, count(" where t.name='动态'"));
		// process 抛出 Hibernate 以外的异常：照样抛出，事务回滚、session 关闭
		SaveService npe = new SaveService() {
			protected void process() {
				insert(banji("npe", "n1"));
				throw new NullPointerException();
			}
		};
		try {
			npe.run();
			fail();
		} catch (NullPointerException e) {
		}
		// After the exception escapes, isInitSucc reports false and the session has been cleared
		// to null.
		assertFalse(npe.isInitSucc());
		assertNull(npe.getSession());
		assertEquals(0, count(" where t.name='npe'"));
	}

	/** 子 JVM：默认别名的方言不在 getJdbcConn 的列表中 */
	public static void main(String[] args) {
		// Runs in a child JVM whose configuration names only a dialect; the parent test reads the
		// printed lines to confirm init failed and process never ran.
		JDBCService s = new JDBCService() {
			protected void process() {
				System.out.println("PROCESS RAN");
			}
		};
		s.run();
		System.out.println("RESULT init=" + s.isInitSucc());
	}

	@Test
	public void jdbcService() {
		// A one-element array lets the anonymous subclass pass its result back out.
		final int[] rows = { -1 };
		new JDBCService() {
			protected void process() throws Exception {
				getConn().update("insert into banji(name,code) values ('jdbc','j1')");
				ResultSet rs = getConn().query("select count(*) from banji");
				rs.next();
				rows[0] = rs.getInt(1);
			}
		}.run();
		// One row, because clean emptied banji and the query runs on the same Conn that made the
		// insert.
		assertEquals(1, rows[0]);
	}

	@Test
	public void withoutAJdbcConn() throws Exception {
		File dir = Files.createTempDirectory("jdbcservice").toFile();
		// This configuration holds a dialect and no connection settings at all.
		ssin.TestSupport.write(new File(dir, "hibernate.cfg.xml"), "<?xml version='1.0' encoding='utf-8'?>\n"
				+ "<!DOCTYPE hibernate-configuration PUBLIC \"-//Hibernate/Hibernate Configuration DTD 3.0//EN\""
				+ " \"http://www.hibernate.org/dtd/hibernate-configuration-3.0.dtd\">\n<hibernate-configuration><session-factory>"
				+ "<property name=\"dialect\">org.hibernate.dialect.H2Dialect</property></session-factory></hibernate-configuration>");
		// Runs this class's main with dir on the classpath and returns what it printed.
		String out = ssin.TestSupport.runInChildJvm(dir, HibernateHelpersTest.class);
		assertTrue(out, out.contains("RESULT init=false") && !out.contains("PROCESS RAN"));
	}

	@Test
	public void daos() {
		Dao dao = new Dao("xunj");
		dao.save(banji("dao", "d1"));
		// save only queues the insert on the session; flush writes it so the count query can see
		// it.
		dao.getSession().flush();
		assertEquals(1, dao.getTotal(BANJI, null));
		Banji b = (Banji) dao.getList(BANJI, null, null, 0, 10).get(0);
		assertEquals("dao", ((Banji) dao.findByKey(Banji.class, b.getId())).getName());
		dao.delete(b);
		dao.getSession().flush();
		assertEquals(0, dao.getTotal(BANJI, null));
	}

	@Test
	public void sqlOnASession() throws Exception {
		Session s = BasicOper.openSession();
		SqlConn sc = BasicOper.getSqlConn(s);
		// Outside a transaction the insert takes effect at once, while the insert made inside the
		// transaction below is rolled back.
		assertTrue(sc.update("insert into banji(name,code) values ('sql','q1')"));
		sc.startTransaction();
		sc.update("insert into banji(name,code) values ('rolled','q2')");
		sc.rollback();
		sc.stopTransaction();
		ResultSet rs = sc.query("select name from banji");
		assertTrue(rs.next());
		assertEquals("sql", rs.getString(1));
		assertFalse(rs.next());
		java.sql.Statement st = rs.getStatement();
		rs.close();
		assertTrue(st.isClosed()); // 关闭结果集也关闭了它的语句
		// The drop runs first so that createIndexMysql never meets an index left behind; on MySQL
		// the new index is named after the column, "code".
		sc.update("drop index if exists code on banji");
		assertTrue(sc.createIndexMysql("banji", "code", true));
		assertTrue(Arrays.asList(sc.getIndexesMysql("banji")).contains("code"));
		sc.update("drop index code on banji");
		s.close();
		// 数据库拒绝提交（连接已被服务器断开）时告诉调用方
		SqlConn failing = BasicOper.getSqlConn(BasicOper.openSession());
		failing.startTransaction();
		// Killing its own connection in the middle of the transaction makes the commit fail, and
		// commit reports this by returning false instead of throwing.
		failing.update("kill connection connection_id()");
		assertFalse(failing.commit());

		Conn hc = new Conn();
		assertTrue(hc.connect());
		assertTrue(hc.update("insert into banji(name,code) values ('hconn','h1')"));
		// Two rows: 'sql' from above and 'hconn'; the rolled-back insert and the killed
		// transaction added nothing.
		assertEquals(2, count(null));
		hc.disConnect();
	}

	/**
	 * outer runs inner through doVoidMethod while its own save is still pending; both saves are
	 * stored together, and when the inner call throws, the outer save is rolled back as well.
	 */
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
	public void nestedTransactions() {
		Nested n = new Nested();
		n.openSession();
		// Two rows: one from outer and one from inner.
		assertTrue(n.doVoidMethod("outer"));
		assertEquals(2, count(null));
		assertFalse(n.doVoidMethod("outerFailing")); // 回滚了，调用方知道
		assertEquals(2, count(null));
		// An unknown method name returns false instead of throwing.
		assertFalse(n.doVoidMethod("noSuchMethod"));
		n.closeSession();
		ssin.test.Test1 t = new ssin.test.Test1();
		t.openSession();
		// Test1 runs only as a smoke check; its result is not asserted.
		t.doVoidMethod("a1");
		t.closeSession();
	}
}
