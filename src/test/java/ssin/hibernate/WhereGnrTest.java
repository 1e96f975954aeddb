/*
 * Checks the exact text WhereGnr and OrderbyGnr produce: conditions joined by and, every column
 * prefixed with alias t, quotes in strings doubled, like values wrapped in %, and non-numeric
 * number values dropped.
 */
package ssin.hibernate;

import static org.junit.Assert.*;

import org.junit.Test;

public class WhereGnrTest {

	@Test
	public void buildsWhereAndOrderBy() {
		WhereGnr w = new WhereGnr();
		w.addNum("age", WhereGnr._biggerequal, "18");
		w.addStr("name", WhereGnr._equal, "O'Brien");
		w.addStrBetween("day", "2012-01-01", "2012-12-31");
		w.addNumIn("id", new String[] { "1", "2" });
		w.addStr("memo", WhereGnr._like, "ab");
		w.addNum("bad", WhereGnr._equal, "x1"); // 非数字：被跳过
		assertEquals(" where t.age>=18 and t.name='O''Brien' and (t.day between '2012-01-01' and '2012-12-31')"
				+ " and ( t.id in (1,2) ) and t.memo like '%ab%' ", w.getWhereStmt());
		w.reset();
		assertEquals("", w.getWhereStmt());

		OrderbyGnr o = new OrderbyGnr();
		o.addAsc("id");
		o.addDesc("name");
		assertEquals(" order by t.id asc,t.name desc ", o.getOrderbyStmt());
		// The String argument replaces the default t prefix with the given alias.
		assertEquals(" order by b.id asc,b.name desc ", o.getOrderbyStmt("b"));
	}
}
