/*
 * Runs in a JVM where no session has been taken yet and checks that connection details are read
 * from the configuration by alias, with null meaning the default alias.
 */
package ssin.hibernate;

import static org.junit.Assert.*;

import org.junit.Test;

/** 在自己的 JVM 中：此前没有取过任何 session */
public class MultiHibernateSessGnrTest {

	@Test
	public void gettersWithoutASessionFirst() {
		assertEquals("3306", MultiHibernateSessGnr.getDbPort(null)); // URL 不带端口
		assertEquals("ssintest", MultiHibernateSessGnr.getDbName(null));
		assertEquals("ssin", MultiHibernateSessGnr.getDbUser("xunj"));
		assertNotNull(MultiHibernateSessGnr.getTmpJdbcConn());
		MultiHibernateSessGnr.closeAllSession();
		MultiHibernateSessGnr.unInit();
	}
}
