/*
 * Runs CommDao queries, DaoBase transactions and DaoManager lookups against the Spring context
 * from applicationContext.xml, using the banji table of the test database. The context is built
 * once for the class and the shared dao is reused by every test, so each test first empties banji
 * with plain SQL.
 */
package ssin.spring;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ssin.hibernate.OrderbyGnr;
import ssin.hibernate.WhereGnr;
import ssin.spring.dao.TmpDao;
import test.tables.Banji;

/** applicationContext.xml（MariaDB 测试库） */
public class SpringHelpersTest {

	/**
	 * Set once in initCtx and shared by all tests.
	 */
	static CommDao dao;

	@BeforeClass
	public static void initCtx() {
		SsinSpringCtx.init(new String[] { "applicationContext.xml" });
		dao = SsinSpringCtx.getCommDao();
	}

	static Banji banji(String name, String code) {
		Banji b = new Banji();
		b.setName(name);
		b.setCode(code);
		return b;
	}

	@Test
	public void commDao() {
		assertNotNull(SsinSpringCtx.getBean("sessionFactory"));
		dao.updateBySql("delete from banji");
		// Saved in code order a, b, c; the last one saved, 丙, is the row findMax returns below.
		dao.saveAll(new Object[] { banji("甲", "a"), banji("乙", "b"), banji("丙", "c") });
		assertEquals(3, dao.findTotal(Banji.class));
		WhereGnr wg = new WhereGnr();
		wg.addStr("code", WhereGnr._notequal, "a");
		// WhereGnr with _notequal excludes code a, leaving b and c.
		assertEquals(2, dao.findTotal(Banji.class, wg));
		assertEquals(1, dao.findTotal(Banji.class, " where t.code='a'"));
		OrderbyGnr ob = new OrderbyGnr();
		ob.addAsc("code");
		// With b and c in ascending code order, arguments 1 and 1 give a one-row page holding the
		// second row, c.
		List page = dao.findPage(Banji.class, wg, ob, 1, 1);
		assertEquals("c", ((Banji) page.get(0)).getCode());
		Banji max = (Banji) dao.findMax(Banji.class);
		assertEquals("丙", ((Banji) dao.findByKey(Banji.class, max.getId())).getName());
		assertEquals(3, dao.find("from test.tables.Banji").size());
		// findBySql on one column returns the bare values, so rows.get(0) is the name string
		// itself.
		List rows = dao.findBySql("select name from banji order by code");
		assertEquals("甲", rows.get(0));
		max.setName("改");
		dao.update(max);
		assertEquals(1, dao.findTotal(Banji.class, " where t.name='改'"));
		dao.delete(max);
		assertEquals(2, dao.findTotal(Banji.class));
	}

	/**
	 * Drives DaoBase's begin, save, flush and rollback by hand; flush sends the insert inside the
	 * open transaction, so rollback has a written row to undo.
	 */
	public static class TxDao extends DaoBase {
		public void saveThenRollback() {
			beginTx();
			getHt().save(banji("回滚", "r"));
			getHt().flush();
			rollbackTx();
		}
	}

	@Test
	public void transactionsAndDaoLookup() {
		dao.updateBySql("delete from banji");
		TxDao tx = new TxDao();
		tx.setSessionFactory((org.hibernate.SessionFactory) SsinSpringCtx.getBean("sessionFactory"));
		tx.saveThenRollback();
		assertEquals(0, dao.findTotal(Banji.class));

		// initDaoMaps runs before the lookups; SsinSpringCtx.getDao and DaoManager then hand back
		// the same instance.
		DaoManager.getInstance().initDaoMaps();
		TmpDao tmp = (TmpDao) SsinSpringCtx.getDao("TmpDao");
		assertNotNull(tmp);
		assertSame(tmp, DaoManager.getInstance().getDao("TmpDao"));
		tmp.testFn1(); // 提交
		assertEquals(1, dao.findTotal(Banji.class));
		assertNull(DaoManager.getInstance().getDao("NoSuchDao"));
		DaoManager.main(new String[0]);
	}

	@Test
	public void sharedDaoTransactions() throws Exception {
		dao.updateBySql("delete from banji");
		final TxDao tx = new TxDao();
		tx.setSessionFactory((org.hibernate.SessionFactory) SsinSpringCtx.getBean("sessionFactory"));
		// 同一个 DAO：另一个线程的 begin/commit 不碰本线程的事务
		tx.beginTx();
		tx.getHt().save(banji("本线程", "t"));
		tx.getHt().flush();
		final Exception[] err = new Exception[1];
		Thread other = new Thread() {
			public void run() {
				try {
					tx.beginTx();
					tx.commitTx();
				} catch (Exception e) {
					err[0] = e;
				}
			}
		};
		other.start();
		other.join();
		tx.rollbackTx();
		assertNull(err[0]);
		assertEquals(0, dao.findTotal(Banji.class));

		// 提交时 flush 出错（名字超过 40 字）：之后的事务照常开始和提交
		Banji b = banji("原", "u");
		dao.save(b);
		tx.beginTx();
		((Banji) tx.getHt().get(Banji.class, b.getId())).setName("12345678901234567890123456789012345678901");
		try {
			tx.commitTx();
			fail();
		} catch (RuntimeException e) {
		}
		tx.beginTx();
		tx.getHt().save(banji("之后", "v"));
		tx.commitTx();
		assertEquals(1, dao.findTotal(Banji.class, " where t.code='v'"));
	}
}
