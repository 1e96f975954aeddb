/*
 * Runs Conn's schema helpers on a throwaway SQLite file, with no host and the file path passed as
 * the database name. It checks the listings of an empty database, detection of the primary key and
 * of autoincrement, the naming of created indexes, and that addField leaves an existing column as
 * it is.
 */
package ssin.dbconnutil;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

/** Conn(4) 在临时 SQLite 文件上 */
public class SqliteConnTest {

	@Test
	public void schemaCallsOnSqlite() throws Exception {
		File f = File.createTempFile("sqlitedb", ".db");
		Conn c = new Conn(Params.db_Sqlite);
		c.setConnParams(null, f.getPath(), "u", "");
		assertTrue(c.connect());
		assertArrayEquals(new String[] { "" }, c.getTables());
		assertTrue(c.createTable("create table t1 (id integer primary key autoincrement, name text)"));
		assertTrue(c.createTable("create table t2 (code text primary key, v int)"));
		assertTrue(c.update("insert into t1(name) values ('a')"));
		// SQLite's own sqlite_sequence table, which exists once there is an autoincrement table,
		// is listed by getTables but left out of getUserTables; both lists come back in name
		// order.
		assertEquals(Arrays.asList("sqlite_sequence", "t1", "t2"), Arrays.asList(c.getTables()));
		assertEquals(Arrays.asList("t1", "t2"), Arrays.asList(c.getUserTables()));
		assertEquals("id", c.getMainIndex("t1"));
		assertTrue(c.isMainIndexIdentity("t1"));
		assertEquals("code", c.getMainIndex("t2"));
		assertFalse(c.isMainIndexIdentity("t2"));
		assertNull(c.getIndexes("t1"));
		assertTrue(c.createIndex("t1", "name", false));
		assertEquals(Arrays.asList("MyI_t1_name"), Arrays.asList(c.getIndexes("t1")));
		assertTrue(c.addField("t1", "age", "int", true, "7"));
		assertTrue(c.addField("t1", "age", "int", true, "8")); // 已存在：不改
		ResultSet rs = c.query("select name, age from t1");
		assertTrue(rs.next());
		// age reads 7, so the second addField call with default 8 returned true without changing
		// the column.
		assertEquals(7, rs.getInt("age"));
		rs.close();
		c.disConnect();
		f.delete();
	}
}
