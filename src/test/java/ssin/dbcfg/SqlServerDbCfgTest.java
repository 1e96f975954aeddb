package ssin.dbcfg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import ssin.dbconnutil.Conn;

/**
 * 在 SQL Server 替身上：SqlServer2005 和 SqlServer 的分页。SsinDbCfg 从类路径第一个根目录读
 * ssinDbCfg.xml，所以在子 JVM 中运行本类的 main，类路径最前面是放着本测试的 ssinDbCfg.xml 的目录。
 */
public class SqlServerDbCfgTest {

	/** 子 JVM：建表、填数据，打印两页结果 */
	public static void main(String[] args) {
		Conn c = SsinDbCfg.getInstance().gnrConn();
		c.connect();
		c.update("create table dept (id int identity(1,1) primary key, name varchar(40), code int)");
		c.update("create table emp (id int identity(1,1) primary key, name varchar(40), sex int, salary float, hired datetime,"
				+ " birthday datetime, ontime datetime, memo varchar(200), dept_id int)");
		c.update("insert into dept (name, code) values ('研发', 10)");
		for (int i = 1; i <= 5; i++) {
			c.update("insert into emp (name, sex, salary, memo, dept_id) values ('员工" + i + "', " + (i % 2) + ", " + i + ", 'm', "
					+ (i == 4 ? "null" : "1") + ")");
		}
		c.disConnect();
		Table emp = SsinDbCfg.getInstance().getTable("emp");
		StringBuilder out = new StringBuilder("total=" + emp.getRecordTotal(null) + "/" + emp.getRecordTotal("员工"));
		for (int start = 0; start < 4; start += 2) {
			out.append(" page:");
			for (SsinRecord r : emp.getRecords(start, 2, "员工")) {
				out.append(r.getValue("name")).append('|').append(r.getValue("sex_showType")).append('|')
						.append(r.getValue("dept_id_dept_name")).append(',');
			}
		}
		System.out.println("RESULT " + out);
	}

	@Test
	public void pagingOnSqlServer() throws Exception {
		String main = new String(Files.readAllBytes(new File("src/main/resources/ssinDbCfg.xml").toPath()), "UTF-8");
		for (String type : new String[] { "SqlServer2005", "SqlServer" }) {
			// 目录名带空格：类路径根的 URL 中是 %20
			File dir = Files.createTempDirectory("dbcfg " + type).toFile();
			FileWriter w = new FileWriter(new File(dir, "ssinDbCfg.xml"));
			w.write(main.replace("<dbType>MySql</dbType>", "<dbType>" + type + "</dbType>").replace("<database>ssintest</database>",
					"<database>dbcfgdb</database>").replace("<user>ssin</user>", "<user>sa</user>"));
			w.close();
			String out = ssin.TestSupport.runInChildJvm(dir, SqlServerDbCfgTest.class);
			assertTrue(type + ": " + out, out.contains("RESULT total=5/5 page:员工1|男|研发,员工2|女|研发, page:员工3|男|研发,员工4|女|----,"));
		}
	}
}
