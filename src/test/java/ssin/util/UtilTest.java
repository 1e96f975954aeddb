/*
 * Runs each ssin.util helper once against known input: named queues and threads registered in
 * their singleton groups, classpath config scanning, reflective calls and bean properties, date
 * arithmetic, logging, converters and byte buffers, properties files, repetition, sorting by
 * getter, string and XML helpers, Excel through POI, ids and system info. Several tests write into
 * the classpath root or temp files.
 */
package ssin.util;

import static org.junit.Assert.*;
import static ssin.TestSupport.write;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** 工具类的各项工作：每项一个测试 */
public class UtilTest {

	/**
	 * A queue that accepts only strings. Constructing it registers it in CommQueueGroup under its
	 * name, which namedQueue relies on when it looks the queue up.
	 */
	static class StrQueue extends CommQueue {
		StrQueue(String name) { super(name); }
		protected boolean validate(Object obj) { return obj instanceof String; }
	}

	@Test
	public void namedQueue() {
		new StrQueue("strqueue");
		CommQueue q = CommQueueGroup.getInstance().getAQueue("strqueue");
		q.add("a");
		q.add(Integer.valueOf(1)); // validate 拒绝
		q.addToHead("b");
		// The size is two, not three, because the integer was refused. addToHead put b in front of
		// a.
		assertEquals(2, q.getSize());
		assertEquals("b", q.removeFirst());
		assertEquals("a", q.removeFirst());
		// An empty queue gives null rather than throwing.
		assertNull(q.removeFirst());
	}

	@Test
	public void workerThread() throws Exception {
		final AtomicInteger count = new AtomicInteger();
		final AtomicInteger stopped = new AtomicInteger();
		// Constructing the thread registers it in CommThreadGroup under its name, and stopping it
		// takes it out again, as the last assertion checks.
		CommThread t = new CommThread("workthread") {
			protected void beforeStart() { }
			protected void process() { count.incrementAndGet(); }
			protected void afterStop() { stopped.incrementAndGet(); }
		};
		t.setSleepMillis(-1); // 长睡，只有 wakeupIt 才醒
		assertSame(t, CommThreadGroup.getInstance().getAThread("workthread"));
		t.startIt();
		while (!t.isItSleep()) Thread.sleep(10);
		// One pass of process has run by the time the thread first sleeps.
		assertEquals(1, count.get());
		// Waking the thread forces a second pass without waiting out the sleep.
		t.wakeupIt();
		while (count.get() < 2) Thread.sleep(10);
		// A sleeping thread does not end at once on stopIt. The test waits for it to sleep, wakes
		// it and joins, and afterStop must have run exactly once.
		t.stopIt();
		while (!t.isItSleep()) Thread.sleep(10);
		t.wakeupIt();
		t.join(5000);
		assertEquals(1, stopped.get());
		assertFalse(CommThreadGroup.getInstance().contains("workthread"));
	}

	@Test
	public void configScan() throws Exception {
		// Lays out scanconf/a.properties and scanconf/sub/b.properties and sub/c.xml under the
		// classpath root, so a scan of classpath:/scanconf that descends into sub finds three
		// files.
		File dir = new File(ConfigFilesMgrRoot.root(), "scanconf/sub");
		dir.mkdirs();
		write(new File(dir.getParentFile(), "a.properties"), "k=1\nonly.a=x\n");
		write(new File(dir, "b.properties"), "k=2\n");
		write(new File(dir, "c.xml"), "<c/>");
		ConfigFilesMgr.configFilesScanDirs.add("classpath:/scanconf");
		ConfigFilesMgr m = ConfigFilesMgr.getInstance();
		assertTrue(m.getClassRootPath().startsWith("/"));
		assertEquals(3, m.getConfigFilesCount());
		// k is defined in both files. The lookup without a file name gives a's 1, while naming
		// b.properties gives 2.
		assertEquals("1", m.getProperty("k"));
		assertEquals("2", m.getProperty("b.properties", "k"));
		assertEquals("x", m.getProperty("only.a"));
		// findFile matches on the base name without its extension.
		assertEquals("c.xml", m.findFile("c").getName());
	}

	/**
	 * Targets for dynamicCall: an instance method with object parameters, a static method, and a
	 * method with primitive parameters.
	 */
	public static class Calc {
		public String join(String a, Integer n) { return a + n; }
		public static Integer twice(Integer n) { return n * 2; }
		public int add(int a, int b) { return a + b; }
	}

	@Test
	public void dynamicCall() throws Exception {
		DMCArgHolder ah = new DMCArgHolder();
		ah.setArg(String.class, "x");
		ah.setArg(Integer.class, 5);
		// The argument classes given to setArg, in order, describe join(String, Integer).
		assertEquals("x5", DynamicMethodCall.dynaCall(new Calc(), "join", ah));
		DMCArgHolder ah2 = new DMCArgHolder();
		ah2.setArg(Integer.class, 4);
		// Passing a Class instead of an instance calls the static method.
		assertEquals(8, DynamicMethodCall.dynaCall(Calc.class, "twice", ah2));
		DMCArgHolder ah3 = new DMCArgHolder();
		// Primitive classes describe add(int, int).
		ah3.setArg(int.class, 2);
		ah3.setArg(int.class, 3);
		assertEquals(5, DynamicMethodCall.dynaCall(new Calc(), "add", ah3));
	}

	public static class Bean {
		private String name;
		private int age;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
	}

	@Test
	public void beanProperties() {
		// newOne builds the bean from its class name. Bean is public and static, with the implicit
		// no-argument constructor.
		Bean b = (Bean) DynamicProperties.newOne(Bean.class.getName());
		DynamicProperties.setProperty(b, "name", "张三");
		// The text 30 is converted to an int before it is set, and getProperty hands it back as
		// text.
		DynamicProperties.setProperty(b, "age", DynamicProperties.convertStrToOtherType("30", int.class));
		assertEquals("30", DynamicProperties.getProperty(b, "age"));
		assertTrue(DynamicProperties.isPropertyExist(b, "name"));
		assertFalse(DynamicProperties.isPropertyExist(b, "none"));
		Bean c = new Bean();
		// The target comes first and the source second, so values are copied from b into c.
		DynamicProperties.copyProperties(c, b);
		assertEquals("张三", c.getName());
		assertEquals(30, c.getAge());
		assertTrue(Arrays.asList(DynamicProperties.getPropNames(Bean.class)).containsAll(Arrays.asList("name", "age")));
	}

	@Test
	public void dates() {
		// 2012 is a leap year, so the day after 28 February is the 29th, and three days on is 2
		// March.
		Date d = DateProcess.toDate("2012-02-28 10:20:30", DateProcess.format_yyyy_MM_dd_HH_mm_ss);
		assertEquals("2012-02-29", DateProcess.toString(DateProcess.getTommorrow(d), DateProcess.format_yyyy_MM_dd));
		assertEquals("2012-03-02", DateProcess.toString(DateProcess.getNextNday(d, 3), DateProcess.format_yyyy_MM_dd));
		assertEquals("2012-03-01", DateProcess.getNextDayStr("2012-02-29", DateProcess.format_yyyy_MM_dd));
		assertEquals(2012, DateProcess.getYear(d));
		assertEquals(20, DateProcess.getMinite(d));
		assertEquals(2, DateProcess.getXingqiji(d)); // 2012-02-28 是星期二
		// 90061000 ms is 1 day + 1 h + 1 min + 1 s. Only a non-null result is checked.
		assertNotNull(DateProcess.timeShow(90061000L));
	}

	@Test
	public void fileLog() throws Exception {
		Log.info("console line", UtilTest.class);
		// The first Log call leaves log4j's root logger with at least one appender.
		assertTrue(org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements());
		MyOutput._usefile = true;
		MyOutput._filename = "filelog";
		// The file flags are set before fileInit, and fileUnInit is called before the file is read
		// and deleted.
		MyOutput.fileInit();
		MyOutput.info("文件日志", UtilTest.class);
		File f = MyOutput.file;
		MyOutput.fileUnInit();
		MyOutput._usefile = false;
		String text = new String(Files.readAllBytes(f.toPath()));
		// Each line carries the caller's class name in parentheses in front of the message.
		assertTrue(text.contains("(ssin.util.UtilTest)文件日志"));
		f.delete();
	}

	@Test
	public void conversionsAndBuffers() throws Exception {
		assertEquals(255, MyConverter.fromHexToDigital("ff"));
		// 5 in binary, padded to eight digits.
		assertEquals("00000101", MyConverter.fromDigitalToBinaryLen8(5));
		assertEquals(3.14, MyConverter.round(3.14159, 2), 0);
		MyByteArray mba = new MyByteArray();
		mba.append((byte) 1);
		mba.append(new byte[] { 2, 1 });
		assertArrayEquals(new byte[] { 1, 2, 1 }, mba.toArray());
		// Byte 1 appears twice, so hasDuplicated is true.
		assertTrue(mba.hasDuplicated());

		SsinByteBuffer buf = new SsinByteBuffer(64);
		// A frame is nine digits, whose last eight give the body length, followed by the body.
		// 100000003 takes abc, and the later 400000000 has an empty body. The leading xx is
		// skipped.
		buf.append("xx100000003abc4".getBytes());
		assertEquals("100000003abc", new String(buf.fetch9XML()));
		buf.append("00000000<a>1</a><b/>".getBytes());
		assertEquals("400000000", new String(buf.fetch9XML()));
		// fetchFirstStr returns everything up to and including the first </a>, and null when the
		// text never appears.
		assertEquals("<a>1</a>", new String(buf.fetchFirstStr("</a>")));
		assertNull(buf.fetchFirstStr("</c>"));
		// 写满：丢掉最早的一个字节，其余仍在
		SsinByteBuffer full = new SsinByteBuffer(8);
		full.append("12345678".getBytes());
		// Asking for 10 bytes when 7 remain gives the 7.
		assertEquals("2345678", new String(full.fetch(10)));
		// 要的长度超出数组：超出的部分为 0
		assertArrayEquals(new byte[] { 2, 3, 0, 0, 0 }, MyConverter.gnrNewArray2(new byte[] { 1, 2, 3 }, 1, 5));

		SsinXMLStrGnr g = new SsinXMLStrGnr();
		g.appendXMLHeadLine();
		g.append("<r>中</r>");
		// The header line ends with a newline, and getBytes encodes in UTF-8, as decoding the
		// multibyte character shows.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<r>中</r>", new String(g.getBytes(), "utf-8"));
	}

	@Test
	public void propertiesFile() throws Exception {
		File f = File.createTempFile("props", ".properties");
		write(f, "s=abc\ni=12\nb=true\nd=1.5\n");
		MyPropFileUtil p = new MyPropFileUtil(f);
		// isSucc reports whether the file was loaded. A missing file gives false rather than an
		// exception.
		assertTrue(p.isSucc());
		assertEquals("abc", p.getString("s"));
		assertEquals(12, p.getInt("i"));
		assertTrue(p.getBoolean("b"));
		assertEquals(1.5, p.getDouble("d"), 0);
		assertFalse(new MyPropFileUtil(new File(f.getPath() + ".none")).isSucc());
		f.delete();
	}

	@Test
	public void repeatUntilStopped() {
		final AtomicInteger n = new AtomicInteger();
		// action calls process until isStop holds and returns the last value, here the 100000th
		// count.
		Object last = MyRecursion.action(new MyRecursion.MyRecursionListener() {
			public Object process() { return n.incrementAndGet(); }
			public boolean isStop() { return n.get() >= 100000; }
		}, 0);
		// 跑得再久也不会栈溢出
		assertEquals(100000, last);
	}

	public static class Item {
		long v;
		Item(long v) { this.v = v; }
		public long getV() { return v; }
	}

	@Test
	public void sortByGetter() {
		List<Item> list = new ArrayList<Item>(Arrays.asList(new Item(3), new Item(1), new Item(2)));
		// getV is called reflectively on each item. true sorts ascending and false sorts
		// descending, for lists and arrays alike.
		MySortor.sort(list, "getV", true);
		assertEquals(1, list.get(0).v);
		assertEquals(3, list.get(2).v);
		Item[] arr = list.toArray(new Item[0]);
		MySortor.sort(arr, "getV", false);
		assertEquals(3, arr[0].v);
	}

	@Test
	public void stringHelpers() {
		assertArrayEquals(new String[] { "a", "b", "c" }, MyStringUtil.getArrayFromStrByChar("a,b,c", ","));
		assertEquals("a|b", MyStringUtil.arrayToString(new String[] { "a", "b" }, "|"));
		assertTrue(MyStringUtil.isInArrayIgnoreCase(new String[] { "Ab" }, "aB"));
		assertArrayEquals(new String[] { "a", "b" }, MyStringUtil.mergeTwoArray(new String[] { "a" }, new String[] { "b" }));
		// Every dot is replaced, and it is taken as plain text rather than as a regex wildcard.
		assertEquals("a/b/c", ReplaceSomeThing.Replace("a.b.c", ".", "/"));
	}

	@Test
	public void xmlLookup() {
		MyXMLParser p = new MyXMLParser("<S><G><E name=\"n1\" type=\"t1\">v1</E><E name=\"n2\" type=\"t2\">v2</E></G></S>");
		// G->E takes the first matching E's text. getValues gives one value per match, :alljson
		// gives the attributes as JSON-like text, and :all gives the element's source.
		assertEquals("v1", p.getValue("G->E"));
		assertArrayEquals(new String[] { "t1", "t2" }, p.getValues("G->E:type"));
		assertEquals("{name:n1,type:t1}", p.getValue("G->E:alljson"));
		assertEquals("<E name=\"n1\" type=\"t1\">v1</E>", p.getValue("G->E:all"));
		// An unclosed document is reported through isValid rather than thrown.
		assertFalse(new MyXMLParser("<bad").isValid());
	}

	@Test
	public void excelWrite() throws Exception {
		HSSFWorkbook wb = PIOExcelUtil.createWorkbook();
		HSSFSheet sheet = PIOExcelUtil.createSheet(wb);
		PIOExcelUtil.initSheet(sheet, 2, 2, 20, 10);
		PIOExcelUtil.setSheetName(wb, 0, "表一");
		PIOExcelUtil.setCellValue(sheet, 0, 0, "名称");
		PIOExcelUtil.setCellValue(sheet, 1, 1, 2.5);
		PIOExcelUtil.mergeToCenter(wb, sheet, 0, 0, 0, 1);
		File f = File.createTempFile("excel", ".xls");
		// The workbook is written to a temp file and read back, to check that the sheet name, the
		// text and the number survived.
		assertTrue(PIOExcelUtil.writeWorkbook(wb, f));
		HSSFWorkbook back = PIOExcelUtil.getWorkbook(f.getPath());
		assertEquals("表一", back.getSheetName(0));
		assertEquals("名称", PIOExcelUtil.getCell(back.getSheetAt(0), 0, 0).getStringCellValue());
		assertEquals(2.5, PIOExcelUtil.getCell(back.getSheetAt(0), 1, 1).getNumericCellValue(), 0);
		f.delete();
	}

	@Test
	public void ids() {
		assertTrue(RandomNoGnr.generate(6).matches("[0-9]{6}"));
		String u = Uuid.gnr();
		// Uuid.gnr gives 32 lowercase hex digits without dashes, and a new value on each call.
		assertTrue(u.matches("[0-9a-f]{32}"));
		assertNotEquals(u, Uuid.gnr());
	}

	@Test
	public void systemInfo() {
		// Only checks that printing the system information does not throw.
		SystemInfo.showAll();
	}


	/**
	 * Finds the classpath root directory, where configScan writes its files.
	 */
	static class ConfigFilesMgrRoot {
		static File root() {
			return new File(ConfigFilesMgr.class.getClassLoader().getResource("").getPath());
		}
	}
}
