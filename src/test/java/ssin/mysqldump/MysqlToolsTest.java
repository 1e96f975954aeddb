/*
 * Integration checks for the mysqldump package and MyFtpClient. setUp links the MariaDB client
 * programs into a tools directory under the .exe names that are used. It also seeds two tables in
 * ssintest, creates an empty dumpcopy database, and starts a loopback FTP server with one writable
 * user whose home holds a backup folder; tearDown stops that server. The tests dump and restore
 * through those tools, send and fetch files over FTP, and wait for a scheduled RegularBackup to
 * upload a dump. They also run MySqlRepair twice, install a private server as a service, and check
 * SharedObj's file-name and date helpers.
 */
package ssin.mysqldump;

import static org.junit.Assert.*;
import static ssin.TestSupport.freePort;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssin.hibernate.BasicOper;
import ssin.hibernate.SqlConn;
import ssin.util.MyFtpClient;
import ssin.util.MyFtpInfoVo;
import ssin.util.MyFtpListener;

/**
 * MariaDB 的客户端程序当作工具目录中的 mysqldump.exe、mysql.exe；Windows 程序经 stubs/bin 的替身；
 * FTP 服务器是回环地址上的 Apache FtpServer
 */
public class MysqlToolsTest {

	static File tools;
	static File ftpHome;
	static FtpServer ftp;
	static int ftpPort;


	@BeforeClass
	public static void setUp() throws Exception {
		tools = Files.createTempDirectory("m tools").toFile(); // 工具目录和输出目录带空格，如安装目录
		Files.createSymbolicLink(new File(tools, "mysqldump.exe").toPath(), Paths.get("/usr/bin/mariadb-dump"));
		Files.createSymbolicLink(new File(tools, "mysql.exe").toPath(), Paths.get("/usr/bin/mariadb"));
		// Dropping before creating means each run starts with the same two tables and an empty
		// dumpcopy.
		sql("drop table if exists dump_a", "drop table if exists dump_b", "create table dump_a (id int primary key, name varchar(20))",
				"create table dump_b (id int primary key)", "insert into dump_a values (1,'张三'),(2,'李四')", "insert into dump_b values (7)",
				"drop database if exists dumpcopy", "create database dumpcopy");

		ftpHome = Files.createTempDirectory("ftphome").toFile();
		ftpPort = freePort();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(ftpPort);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("ftppass");
		user.setHomeDirectory(ftpHome.getPath());
		// WritePermission lets the user store files; without it the uploads below would be
		// refused.
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		ftp = sf.createServer();
		ftp.start();
		// Uploads name the folder "backup", which is resolved against the user's home directory.
		new File(ftpHome, "backup").mkdir();
	}

	@AfterClass
	public static void tearDown() {
		ftp.stop();
	}

	/**
	 * Runs each statement in order on one connection; any SQLException stops the list and fails
	 * the caller.
	 */
	static void sql(String... statements) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/ssintest", "ssin", "ssin");
		for (String s : statements) c.createStatement().execute(s);
		c.close();
	}

	static MysqlDump dumper(String user, String pass) {
		MysqlDump d = new MysqlDump();
		d.setDumpToolsDir(tools.getPath());
		d.setParamUsername(user);
		d.setParamPassword(pass);
		return d;
	}

	static MyFtpInfoVo ftpVo(String pass, String dir) {
		MyFtpInfoVo vo = new MyFtpInfoVo();
		vo.setServerIp("127.0.0.1");
		vo.setServerPort(ftpPort);
		vo.setUsername("ftpuser");
		vo.setPass(pass);
		vo.setDirPath(dir);
		return vo;
	}

	@Test
	public void dumpAndRestore() throws Exception {
		File out = Files.createTempDirectory("dump out").toFile();
		MysqlDump d = dumper("ssin", "ssin");
		assertTrue(d.dump("ssintest", out.getPath()));
		// getLastDumpFilePath names the file the last dump wrote; a full dump lists column names
		// in each INSERT.
		File whole = new File(d.getLastDumpFilePath());
		assertTrue(whole.length() > 0);
		assertTrue(new String(Files.readAllBytes(whole.toPath()), "UTF-8").contains("INSERT INTO `dump_a` (`id`, `name`) VALUES (1,'张三');"));
		assertTrue(d.dump("ssintest", new String[] { "dump_a", "dump_b" }, out.getPath()));
		// A dump of chosen tables appends "_" plus each table name, e.g. dump_a and dump_b give a
		// name ending in _dump_a_dump_b.sql.
		assertTrue(d.getLastDumpFilePath().endsWith("_dump_a_dump_b.sql"));

		MysqlRestore r = new MysqlRestore();
		r.setDumpToolsDir(tools.getPath());
		r.setParamUsername("ssin");
		r.setParamPassword("ssin");
		// Restores the two-table dump into dumpcopy, where both rows must come back in id order.
		assertTrue(r.restore("dumpcopy", d.getLastDumpFilePath()));
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/dumpcopy", "ssin", "ssin");
		ResultSet rs = c.createStatement().executeQuery("select group_concat(name order by id) from dump_a");
		rs.next();
		assertEquals("张三,李四", rs.getString(1));
		c.close();
	}

	@Test(timeout = 60000)
	public void dumpAndRestoreFailuresAndEmptyPassword() throws Exception {
		File out = Files.createTempDirectory("dumpfail").toFile();
		MysqlDump bad = dumper("ssin", "wrong");
		assertFalse(bad.dump("ssintest", out.getPath()));
		// A failed dump leaves no last file path.
		assertNull(bad.getLastDumpFilePath());
		MysqlRestore r = new MysqlRestore();
		r.setDumpToolsDir(tools.getPath());
		r.setParamUsername("ssin");
		r.setParamPassword("ssin");
		File broken = new File(out, "broken.sql");
		Files.write(broken.toPath(), "this is not sql;".getBytes());
		// A file the server cannot parse makes restore return false.
		assertFalse(r.restore("dumpcopy", broken.getPath()));

		sql("create user if not exists 'nopass'@'localhost'", "create user if not exists 'nopass'@'127.0.0.1'",
				"grant all on ssintest.* to 'nopass'@'localhost'", "grant all on ssintest.* to 'nopass'@'127.0.0.1'");
		assertTrue(dumper("nopass", "").dump("ssintest", new String[] { "dump_b" }, out.getPath()));
	}

	@Test
	public void ftpSendAndRead() throws Exception {
		final List<String> progress = new ArrayList<String>();
		MyFtpClient.addMyFtpListener(new MyFtpListener() {
			public void showProcessInfo(String proinfo) { progress.add(proinfo); }
		});
		File src = File.createTempFile("ftpsrc", ".bin");
		byte[] data = new byte[1536];
		// The bytes run 0, 1 … 127, −128 … and repeat; 1536 bytes is 1536 / 1024 = 1.5 K, which is
		// the size the progress line shows.
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		Files.write(src.toPath(), data);
		assertTrue(MyFtpClient.sendFile(ftpVo("ftppass", "backup"), src.getPath(), "up.bin"));
		assertArrayEquals(data, Files.readAllBytes(new File(ftpHome, "backup/up.bin").toPath()));
		assertEquals(src.getName() + " , 1.5 K / 1.5 K", progress.get(progress.size() - 1));
		File back = File.createTempFile("ftpback", ".bin");
		assertTrue(MyFtpClient.readFile(ftpVo("ftppass", "backup"), "up.bin", back.getPath()));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		assertEquals(back.getName() + " , 1.5 K / 1.5 K", progress.get(progress.size() - 1));
		// With a wrong password the send returns false and nothing is stored.
		assertFalse(MyFtpClient.sendFile(ftpVo("wrong", null), src.getPath(), "no.bin"));
		assertFalse(new File(ftpHome, "no.bin").exists());
	}

	@Test(timeout = 120000)
	public void regularBackupUploads() throws Exception {
		RegularBackup rb = new RegularBackup();
		rb.setDumpObj(dumper("ssin", "ssin"));
		rb.setDbName("ssintest");
		rb.setOutPutDir(Files.createTempDirectory("backupout").toFile().getPath());
		rb.setIntervalSecs(0);
		if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
			Thread.sleep(4000); // 不在分钟交界处取"下一分钟"
		}
		// The schedule is set to the hour and minute one minute from now, e.g. at 10:59:30 it
		// gives 11:00.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		rb.setHour(next.get(Calendar.HOUR_OF_DAY));
		rb.setMinute(next.get(Calendar.MINUTE));
		rb.addFtpInfoVo(ftpVo("ftppass", "backup"));
		rb.start();
		assertTrue(rb.isStarted());
		String[] up = null;
		// Polls once a second until a dump named SsinMysqlDump_ssintest_… appears; the test
		// timeout bounds the wait.
		while (up == null || up.length == 0) {
			Thread.sleep(1000);
			up = new File(ftpHome, "backup").list((dir, name) -> name.startsWith("SsinMysqlDump_ssintest_"));
		}
		// The name can appear before the transfer has finished, so the size is checked a second
		// later.
		Thread.sleep(1000);
		assertTrue(new File(new File(ftpHome, "backup"), up[0]).length() > 0);
		rb.stop();
	}

	@Test
	public void repair() throws Exception {
		SqlConn conn = BasicOper.getSqlConn(BasicOper.openSession());
		MySqlRepair.repair_sept_time = 0;
		MySqlRepair.getInstance().setConn(conn);
		MySqlRepair.getInstance().repair();
		String[] infos = MySqlRepair.getInstance().getProcessInfos();
		// A repair pass ends its list of process messages with "over".
		assertEquals("over", infos[infos.length - 1]);
		// 新建的表在下一次修复里也被检查
		conn.update("create table repair_new (id int)");
		MySqlRepair.getInstance().repair();
		assertTrue(Arrays.asList(MySqlRepair.getInstance().getProcessInfos()).contains("Table (repair_new) is ok. No need to repair."));
		conn.update("drop table repair_new");
		// MySqlRepair is a single shared instance, so its timer is stopped here.
		MySqlRepair.getInstance().stopTimer();
	}

	@Test(timeout = 180000)
	public void privateServerAsService() throws Exception {
		File mysqlDir = Files.createTempDirectory("private mysql").toFile();
		new File(mysqlDir, "bin").mkdir();
		File exe = new File(mysqlDir, "bin/mysqld-nt.exe");
		Files.copy(Paths.get("stubs/mysql/mysqld-nt.exe"), exe.toPath());
		exe.setExecutable(true);
		File bats = Files.createTempDirectory("servicebats").toFile();
		MysqlInstall mi = new MysqlInstall();
		mi.setMysqlDirPath(mysqlDir.getPath());
		// The service name changes from run to run, so it does not collide with one left over by
		// an earlier run.
		mi.setMysqlServiceName("ssinmysql" + System.currentTimeMillis() % 100000);
		mi.setMysqlPort(3308);
		mi.setGnrInstallFileDir(bats.getPath());
		// gnrThreeFile writes two files into bats and my.ini into the server directory, as the
		// next asserts check.
		mi.gnrThreeFile();
		assertEquals(2, bats.list().length);
		assertTrue(new File(mysqlDir, "my.ini").exists());
		mi.install();
		assertEquals(SharedObj._Stopped, SharedObj.getWinServiceState(mi.getMysqlServiceName()));
		mi.start();
		assertEquals(SharedObj._Running, SharedObj.getWinServiceState(mi.getMysqlServiceName()));
		Connection c = null;
		// Retries up to 60 times, 500 ms apart (about 30 s), because the server may not accept
		// connections as soon as start returns.
		for (int i = 0; i < 60 && c == null; i++) {
			try {
				c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3308/mysql", "root", "");
			} catch (Exception e) {
				Thread.sleep(500);
			}
		}
		ResultSet rs = c.createStatement().executeQuery("select @@port");
		rs.next();
		assertEquals(3308, rs.getInt(1));
		c.close();
		// isPortInUse answers with an int, 1 for a port in use and 0 otherwise.
		assertEquals(1, SharedObj.isPortInUse(3308));
		assertEquals(0, SharedObj.isPortInUse(330)); // 3308 不算 330
		mi.stop();
		assertEquals(SharedObj._Stopped, SharedObj.getWinServiceState(mi.getMysqlServiceName()));
		mi.unInstall();
		assertEquals(SharedObj._UnInstalled, SharedObj.getWinServiceState(mi.getMysqlServiceName()));
	}

	@Test
	public void dumpFileNames() throws Exception {
		File dir = Files.createTempDirectory("dumpnames").toFile();
		File f = new File(dir, "SsinMysqlDump_one_card_1274263364470_t1.sql");
		f.createNewFile();
		// getDBName takes the database name from files named SsinMysqlDump_…, even when the name
		// itself contains an underscore.
		assertEquals("one_card", SharedObj.getDBName(f));
		assertNotNull(SharedObj.getDumpDate(f));
		File other = new File(dir, "other.sql");
		other.createNewFile();
		// A file without that prefix gives null.
		assertNull(SharedObj.getDBName(other));
		// A one-day step from the end of February must roll over into March.
		assertEquals("2012-03-01", SharedObj.datetoString(SharedObj.getNextNday(SharedObj.stringtoDate("2012-02-29", "yyyy-MM-dd"), 1), "yyyy-MM-dd"));
	}
}
