/*
 * Checks that SqliteDbUpdator applies queued database jobs one at a time to a SQLite file, both in
 * Hibernate mode and in Spring mode. It also checks that ForSqliteUpdator does the same with plain
 * SQL over a c3p0 pool. Each test makes a fresh database file but rewrites the same config files
 * in one shared temp directory, so the tests must not run at the same time. runJobs feeds the same
 * list of jobs to both modes and returns one T or F per job, and rows then reads the file directly
 * over JDBC to check the final state.
 */
package ssin.hibernate.sqlite;

import static org.junit.Assert.*;
import static ssin.TestSupport.write;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ssin.c3p0.ConnPool;
import ssin.c3p0.ForSqliteUpdator;
import ssin.spring.SsinSpringCtx;
import test.tables.Banji;

/**
 * 串行写 SQLite。Hibernate 方式要类路径上的 hibernate.cfg.xml 指向 SQLite 文件，
 * 所以在子 JVM 中运行本类的 main（类路径最前面是放着那个文件的临时目录）。
 */
public class SqliteDbUpdatorTest {

	/**
	 * Shared by all tests; each newDb call overwrites the hibernate.cfg.xml and sqlite-ctx.xml
	 * kept here.
	 */
	static File dir;

	@BeforeClass
	public static void files() throws Exception {
		dir = Files.createTempDirectory("sqlite").toFile();
	}

	/** 建库建表，写出指向它的 hibernate.cfg.xml 和 Spring XML */
	static File newDb(String name) throws Exception {
		File db = new File(dir, name + ".db");
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
		// The table is created over raw JDBC with the columns the Banji mapping expects, before
		// Hibernate opens the file.
		c.createStatement().executeUpdate("create table banji (id integer primary key autoincrement, name varchar(40), code varchar(40))");
		c.close();
		write(new File(dir, "hibernate.cfg.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE hibernate-configuration PUBLIC \"-//Hibernate/Hibernate Configuration DTD 3.0//EN\" \"http://www.hibernate.org/dtd/hibernate-configuration-3.0.dtd\">\n"
				+ "<hibernate-configuration><session-factory>"
				+ "<property name=\"connection.url\">jdbc:sqlite:" + db.getPath() + "</property>"
				+ "<property name=\"connection.driver_class\">org.sqlite.JDBC</property>"
				+ "<property name=\"connection.username\">u</property><property name=\"connection.password\"></property>"
				+ "<property name=\"dialect\">stubs.hibernate.SQLiteDialect</property>"
				+ "<property name=\"connection.autocommit\">true</property>"
				+ "<mapping resource=\"test/tables/Banji.hbm.xml\"/></session-factory></hibernate-configuration>\n");
		write(new File(dir, "sqlite-ctx.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.2.xsd\">"
				+ "<bean id=\"sessionFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">"
				+ "<property name=\"configLocation\" value=\"file:" + dir.getPath() + "/hibernate.cfg.xml\"/></bean>"
				+ "<bean id=\"CommDao\" class=\"ssin.spring.CommDaoImpl\"><property name=\"sessionFactory\" ref=\"sessionFactory\"/></bean>"
				+ "</beans>\n");
		return db;
	}

	static Banji banji(String name) {
		Banji b = new Banji();
		b.setName(name);
		b.setCode("c");
		return b;
	}

	/**
	 * Queues d so that a result can be asked for, then returns 'T' only if stIsJobFinished reports
	 * success within the two limits of 100 it is given.
	 */
	static char job(DbUpdateDefine d) {
		SqliteDbUpdator.stAddJobNeedReturn(d);
		return SqliteDbUpdator.stIsJobFinished(d, 100, 100) ? 'T' : 'F';
	}

	/** 两种方式共用的一串工作，返回各工作是否成功；withFailing 时中间插一个失败的工作 */
	static String runJobs(boolean withFailing) {
		// stStart comes before the first job is queued and stStop after the last result has been
		// read.
		SqliteDbUpdator.stStart();
		StringBuilder r = new StringBuilder();
		Banji a = banji("a");
		Banji b = banji("b");
		// Expected output is TTTTTTT without the failing job and TTTTTTFT with it. In both cases
		// the rows end as a renamed to a2, b deleted, c recoded to x, plus sql:s and after:c.
		r.append(job(DbUpdateDefine.insertOper(a)));
		r.append(job(DbUpdateDefine.insertMultiOper(new Object[] { b, banji("c") })));
		// The same object that was inserted is changed and passed on, so updateOper targets the
		// row it created.
		a.setName("a2");
		r.append(job(DbUpdateDefine.updateOper(a)));
		r.append(job(DbUpdateDefine.deleteOper(b)));
		r.append(job(DbUpdateDefine.executeUpdateOper("update test.tables.Banji set code='x' where name='c'")));
		r.append(job(DbUpdateDefine.simpleSqlUpdate("insert into banji(name,code) values ('sql','s')")));
		if (withFailing) {
			// 第一个已存入，第二个不是实体：整个工作失败，应全部撤销
			r.append(job(DbUpdateDefine.insertMultiOper(new Object[] { banji("lost"), "not an entity" })));
		}
		r.append(job(DbUpdateDefine.insertOper(banji("after"))));
		SqliteDbUpdator.stStop();
		return r.toString();
	}

	static List<String> rows(File db) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
		ResultSet rs = c.createStatement().executeQuery("select name, code from banji order by name");
		List<String> list = new ArrayList<String>();
		while (rs.next()) list.add(rs.getString(1) + ":" + rs.getString(2));
		c.close();
		return list;
	}

	/** 子 JVM：Hibernate 方式，getSession 模式 */
	public static void main(String[] args) {
		// Selects Hibernate instead of Spring and the _GETSESSION way of getting a session; both
		// must be set before runJobs starts the updator.
		SqliteDbUpdator.use_SsinSpring = false;
		SqliteDbUpdator.SESSION_FETCH_TYPE = SqliteDbUpdator._GETSESSION;
		System.out.println("RESULT " + runJobs(true));
		System.exit(0);
	}

	@Test
	public void hibernateMode() throws Exception {
		File db = newDb("hib");
		String out = ssin.TestSupport.runInChildJvm(dir, SqliteDbUpdatorTest.class);
		assertTrue(out, out.contains("RESULT TTTTTTFT"));
		// There is no "lost" row, so the failed multi-insert undid the insert it had already made.
		assertEquals("[a2:c, after:c, c:x, sql:s]", rows(db).toString());
	}

	@Test
	public void springMode() throws Exception {
		File db = newDb("spring");
		// The Spring context is loaded from the file newDb wrote, and use_SsinSpring is set before
		// runJobs starts the updator.
		SsinSpringCtx.init(new String[] { "file:" + dir.getPath() + "/sqlite-ctx.xml" });
		SqliteDbUpdator.use_SsinSpring = true;
		assertEquals("TTTTTTT", runJobs(false));
		assertEquals("[a2:c, after:c, c:x, sql:s]", rows(db).toString());
	}

	@Test
	public void plainSqlOverC3p0() throws Exception {
		File db = new File(dir, "c3p0.db");
		ConnPool pool = new ConnPool("org.sqlite.JDBC", "jdbc:sqlite:" + db.getPath(), "", "");
		ForSqliteUpdator.stStart(pool);
		ForSqliteUpdator.JobVo create = ForSqliteUpdator.stGnrJob("create table banji (id integer primary key, name text, code text)");
		ForSqliteUpdator.stAddJobNeedReturn(create);
		// The create must be confirmed before the inserts are queued, because those inserts are
		// queued without waiting for a result.
		assertTrue(ForSqliteUpdator.stIsJobFinished(create, 100, 50));
		for (String n : new String[] { "p", "q" }) {
			ForSqliteUpdator.stAddJob(ForSqliteUpdator.stGnrJob("insert into banji(name,code) values ('" + n + "','z')"));
		}
		ForSqliteUpdator.JobVo bad = ForSqliteUpdator.stGnrJob("insert into nosuch values (1)");
		ForSqliteUpdator.stAddJobNeedReturn(bad);
		// A job against a missing table reports false and leaves the rows of the other jobs
		// intact.
		assertFalse(ForSqliteUpdator.stIsJobFinished(bad, 100, 50));
		ForSqliteUpdator.stStop();
		// stAddJob gave no result, yet both rows are present here, so the queued jobs had run by
		// the time stStop returned.
		assertEquals("[p:z, q:z]", rows(db).toString());
	}

}
