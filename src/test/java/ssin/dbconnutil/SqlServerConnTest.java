/*
 * Runs Conn's schema helpers and DBUpdateFromSQL with the SQL Server connection types. The first
 * test repeats the same checks for each type, each on its own database, and then has a second Conn
 * reopen one of those databases to see the stored row. updateFromScript rewrites one script file
 * three times and applies each version to the same database, so the second pass must extend an
 * existing table without losing its row. The last test drives the SQL Server index helpers of
 * ssin.hibernate.SqlConn through a Hibernate Session instead of a Conn.
 */
package ssin.dbconnutil;

import static org.junit.Assert.*;
import static ssin.TestSupport.write;

import java.io.File;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** stubs 中的 SQL Server 替身（H2） */
public class SqlServerConnTest {

	@Test
	public void schemaCallsOnSqlServer() throws Exception {
		// The database name is "schemadb" plus the type byte's decimal value, so each pass gets a
		// separate database; the later check on "schemadb3" needs one of these two bytes to be 3.
		for (byte type : new byte[] { Params.db_SqlServer2005, Params.db_SqlServer }) {
			Conn c = new Conn(type);
			c.setConnParams("localhost", "schemadb" + type, "sa", "");
			assertTrue(c.connect());
			assertTrue(c.createTable("create table Lays (id int identity(1,1) primary key, clayNo varchar(20), num int)"));
			assertTrue(c.createTable("create table Plain (code varchar(10) primary key, v int)"));
			assertTrue(c.update("insert into Lays (clayNo, num) values ('A1', 3)"));
			assertTrue(c.update("create view vLays as select id from Lays"));
			ResultSet rs = c.query("select top 1 id, clayNo from Lays");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt("id"));
			List<String> all = Arrays.asList(c.getTables());
			// getTables also returns system tables such as sysobjects but not views; getUserTables
			// must return exactly the two created tables, compared as sets so order does not
			// matter.
			assertTrue(all.containsAll(Arrays.asList("Lays", "Plain", "sysobjects")));
			assertFalse(all.contains("vLays")); // 视图不是表
			assertEquals(new java.util.TreeSet<String>(Arrays.asList("Lays", "Plain")), new java.util.TreeSet<String>(Arrays.asList(c.getUserTables())));
			assertArrayEquals(new String[] { "id", "clayNo", "num" }, c.getColNames("Lays"));
			assertEquals("INTEGER", c.getColTypeNames("Lays")[0]);
			assertEquals("id", c.getMainIndex("Lays"));
			assertTrue(c.isMainIndexIdentity("Lays"));
			assertFalse(c.isMainIndexIdentity("Plain"));
			// With only the primary key present, getIndexes returns null rather than an empty
			// array, so the key's own index is not listed.
			assertNull(c.getIndexes("Lays"));
			assertTrue(c.createIndex("Lays", "clayNo", true));
			// The created index is named "MyI_" + table + "_" + column, e.g. Lays and clayNo give
			// MyI_Lays_clayNo.
			assertArrayEquals(new String[] { "MyI_Lays_clayNo" }, c.getIndexes("Lays"));
			assertTrue(c.addField("Lays", "memo", "varchar(20)", true, "'x'"));
			// The row that already existed reads back 'x', so the last addField argument is
			// applied to existing rows as well.
			rs = c.query("select memo from Lays");
			assertTrue(rs.next());
			assertEquals("x", rs.getString(1));
			c.disConnect();
		}
		// 另一个 Conn 看到同一个库
		Conn other = new Conn(Params.db_SqlServer2005);
		other.setConnParams("localhost", "schemadb3", "sa", "");
		assertTrue(other.connect());
		assertTrue(other.query("select * from Lays").next());
		other.disConnect();
		// ConnGnr.getConn hands back a Conn that is already configured; only whether it can
		// connect is checked.
		Conn gnr = ConnGnr.getConn();
		assertTrue(gnr.connect());
		gnr.disConnect();
	}

	@Test
	public void updateFromScript() throws Exception {
		File script = File.createTempFile("script", ".sql");
		write(script, "CREATE TABLE [dbo].[Users] (\n [ID] [int] IDENTITY (1, 1) NOT NULL ,\n [Name] [nvarchar] (50) NULL \n) ON [PRIMARY]\nGO\n"
				+ "CREATE VIEW dbo.vUsers AS SELECT ID, Name FROM Users\nGO\n");
		Conn c = new Conn(Params.db_SqlServer2005);
		c.setConnParams("localhost", "scriptdb", "sa", "");
		// doUpdateSQL receives the Conn before connect is called; the script splits its statements
		// on lines reading GO.
		new DBUpdateFromSQL().doUpdateSQL(script.getPath(), c);
		assertTrue(c.connect());
		assertTrue(Arrays.asList(c.getTables()).contains("Users"));
		assertNotNull(c.query("select * from vUsers"));
		c.update("insert into Users (Name) values ('张三')");
		c.disConnect();

		write(script, "CREATE TABLE [dbo].[Users] (\n [ID] [int] IDENTITY (1, 1) NOT NULL ,\n [Name] [nvarchar] (50) NULL ,\n"
				+ " [Age] [int] NULL ,\n [Joined] [datetime] NULL \n) ON [PRIMARY]\nGO\n"
				+ "CREATE VIEW dbo.vUsers AS SELECT ID, Name FROM Users\nGO\n");
		// The second script declares Users with two extra columns. Afterwards the earlier row is
		// still there: Age reads 0, because getInt turns SQL NULL into 0, and Joined holds a
		// non-null timestamp.
		new DBUpdateFromSQL().doUpdateSQL(script.getPath(), c);
		assertTrue(c.connect());
		assertArrayEquals(new String[] { "ID", "Name", "Age", "Joined" }, c.getColNames("Users"));
		ResultSet rs = c.query("select Name, Age, Joined from Users");
		assertTrue(rs.next());
		assertEquals("张三", rs.getString(1));
		assertEquals(0, rs.getInt(2));
		assertNotNull(rs.getTimestamp(3));
		c.disConnect();

		// 名字里带 GO 的列，以及 text 列带来的 TEXTIMAGE_ON
		write(script, "CREATE TABLE [dbo].[Goods] (\n [ID] [int] NOT NULL ,\n [CATEGORY] [nvarchar] (50) NULL ,\n"
				+ " [Memo] [text] NULL \n) ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]\nGO\n");
		new DBUpdateFromSQL().doUpdateSQL(script.getPath(), c);
		assertTrue(c.connect());
		assertArrayEquals(new String[] { "ID", "CATEGORY", "Memo" }, c.getColNames("Goods"));
		c.disConnect();
		script.delete();
	}

	@Test
	public void sqlServerIndexHelpersOnASession() {
		// The Session uses the driver and URL that Params gives for the SQL Server type, with
		// autocommit on, so each SqlConn.update below takes effect without a transaction.
		org.hibernate.Session s = new org.hibernate.cfg.Configuration()
				.setProperty("hibernate.connection.driver_class", Params.getDriver(Params.db_SqlServer2005))
				.setProperty("hibernate.connection.url", Params.getUrl(Params.db_SqlServer2005, "localhost", "sessiondb"))
				.setProperty("hibernate.connection.username", "sa").setProperty("hibernate.connection.password", "")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.SQLServerDialect")
				.setProperty("hibernate.connection.autocommit", "true")
				.buildSessionFactory().openSession();
		ssin.hibernate.SqlConn sc = new ssin.hibernate.SqlConn(s);
		assertTrue(sc.update("create table Lays (id int identity(1,1) primary key, clayNo varchar(20))"));
		assertNull(sc.getIndexesSqlServer("Lays"));
		assertTrue(sc.createIndexSqlServer("Lays", "clayNo", false));
		// The lookup uses "lays" in lower case and still finds the index made on "Lays", so the
		// table name is matched without regard to case.
		assertArrayEquals(new String[] { "MyI_Lays_clayNo" }, sc.getIndexesSqlServer("lays"));
		s.close();
	}

}
