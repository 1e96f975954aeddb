/*
 * Exercises Conn against the MySQL-compatible test database on localhost: it connects, builds a
 * table and checks the schema lookups. It then checks that a rolled-back insert leaves no row,
 * both on the first connection and on a fresh connection opened in the middle of a transaction.
 * The table is dropped at the start and again at the end, so a rerun starts from the same state.
 */
package ssin.dbconnutil;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

/** MariaDB 上的测试库 ssintest，用户 ssin/ssin（run-tests.sh 建立） */
public class MySqlConnTest {

	@Test
	public void connectQueryUpdateAndRollback() throws Exception {
		Conn c = new Conn(Params.db_Mysql);
		c.setConnParams("localhost", "ssintest", "ssin", "ssin");
		assertTrue(c.connect());
		// The result is not asserted, because on a first run there is no table to drop.
		c.update("drop table if exists conn_t");
		assertTrue(c.createTable("create table conn_t (id int primary key auto_increment, name varchar(20))"));
		assertTrue(c.update("insert into conn_t(name) values ('张三')"));
		assertTrue(Arrays.asList(c.getTables()).contains("conn_t"));
		assertArrayEquals(new String[] { "id", "name" }, c.getColNames("conn_t"));
		assertEquals("id", c.getMainIndex("conn_t"));
		assertTrue(c.isMainIndexIdentity("conn_t"));

		assertTrue(c.startTransaction());
		assertTrue(c.update("insert into conn_t(name) values ('rolled back')"));
		assertTrue(c.rollback());
		assertTrue(c.stopTransaction());

		ResultSet rs = c.query("select name from conn_t");
		assertTrue(rs.next());
		assertEquals("张三", rs.getString(1));
		assertFalse(rs.next());
		// The statement is fetched before close, since a closed ResultSet may refuse getStatement.
		java.sql.Statement st = rs.getStatement();
		rs.close();
		assertTrue(st.isClosed()); // 关闭结果集也关闭了它的语句

		// 事务中断开再连上：新连接上的事务照样能回滚
		assertTrue(c.startTransaction());
		assertTrue(c.disConnect());
		assertTrue(c.connect());
		// startTransaction is called again on the new connection; the transaction begun before
		// disConnect is not expected to carry over.
		assertTrue(c.startTransaction());
		assertTrue(c.update("insert into conn_t(name) values ('after reconnect')"));
		assertTrue(c.rollback());
		assertFalse(c.query("select name from conn_t where name='after reconnect'").next());
		assertTrue(c.stopTransaction());
		c.showResult(c.query("select * from conn_t"));
		c.update("drop table conn_t");
		assertTrue(c.disConnect());
	}
}
