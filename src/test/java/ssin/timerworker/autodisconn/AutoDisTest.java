/*
 * Checks that AutoDisConnection and AutoDisSession close a managed JDBC connection and a Hibernate
 * session once their short timeout passes, while a connection given a longer timeout stays open.
 * It needs a local MySQL database and the Hibernate setup behind BasicOper.
 */
package ssin.timerworker.autodisconn;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;

import org.hibernate.Session;
import org.junit.Test;

import ssin.hibernate.BasicOper;

/** 超时后自动关闭连接和 session */
public class AutoDisTest {

	@Test
	public void closesAfterTimeout() throws Exception {
		AutoDisConnection.WORKER_REGULAR_MILL = 200;
		AutoDisSession.WORKER_REGULAR_MILL = 200;
		AutoDisConnection.stInit();
		AutoDisSession.stInit();
		Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/ssintest", "ssin", "ssin");
		Connection kept = DriverManager.getConnection("jdbc:mysql://localhost/ssintest", "ssin", "ssin");
		Session session = BasicOper.openSession();
		AutoDisConnection.stBeManaged(conn, 1);
		AutoDisConnection.stBeManaged(kept, 60);
		AutoDisSession.stBeManaged(session, 1);
		// Waits at most 50 × 100 ms = 5 s for the short timeouts to close conn and session.
		for (int i = 0; i < 50 && (!conn.isClosed() || session.isOpen()); i++) Thread.sleep(100);
		assertTrue(conn.isClosed());
		assertFalse(session.isOpen());
		assertFalse(kept.isClosed());
		AutoDisConnection.stRemoveManaged(kept);
		kept.close();
		AutoDisConnection.stUnInit();
		AutoDisSession.stUnInit();
	}
}
