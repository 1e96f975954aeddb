/*
 * Exercises the ssin.swing helpers on a real display, mostly by building components directly and
 * reading back their state. Asynchronous results are awaited with waitUntil, and an empty
 * invokeAndWait lets queued event-thread work finish before text is read.
 */
package ssin.swing;

import static org.junit.Assert.*;
import static ssin.TestSupport.write;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.BoxLayout;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import ssin.swing.animator.SsinSwingAnimator;
import ssin.swing.date.DateField;
import ssin.swing.date.SsinDateSpinner;
import ssin.swing.date.SsinTimeSpinner;
import ssin.swing.panel.SsinCheckboxPanel;
import ssin.swing.timer.SsinRegularTimer;
import ssin.swing.timer.SsinRegularTimerListner;
import ssin.swing.tree.JTreeData;
import ssin.swing.tree.MyTreeCellRender;
import ssin.util.DateProcess;

/** 在 run-tests.sh 启动的 Xvfb 上 */
public class SwingHelpersTest {

	@Test
	public void messageUtilHelpers() {
		MessageUtil mu = MessageUtil.getInstance();
		JTable table = new JTable(new DefaultTableModel(new Object[] { "id", "name" }, 0));
		mu.addRow(table, new Object[] { 1, "甲" });
		mu.addRow(table, new Object[] { 3, "丙" });
		// Rows become ids 1, 2, 3 after inserting 乙 at index 1, so selected row 2 holds id 3, and
		// deleting row 0 leaves two.
		mu.insertRow(table, new Object[] { 2, "乙" }, 1);
		assertEquals("乙", mu.getRowObjects(table, 1)[1]);
		table.setRowSelectionInterval(2, 2);
		assertEquals(3, mu.getSelectedRowObject(table)[0]);
		mu.deleteRow(table, 0);
		assertEquals(2, mu.getAllRowObjects(table).size());
		mu.hideColumn(table, "id");
		// hideColumn collapses the id column by setting its maximum width to 0.
		assertEquals(0, table.getColumnModel().getColumn(0).getMaxWidth());
		mu.clearRows(table);
		assertEquals(0, table.getRowCount());

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("根");
		DefaultMutableTreeNode child = new DefaultMutableTreeNode("子");
		root.add(child);
		JTree tree = new JTree(root);
		mu.selectNode(tree, child);
		assertSame(child, mu.getSelectedNode(tree));
		assertSame(root, mu.getRootNode(tree));

		JComboBox time = mu.getTimeField();
		// 96 entries fit quarter hours of a day, 24 × 4, with index 95 at 23:45.
		assertEquals(96, time.getItemCount());
		assertEquals("23:45", time.getItemAt(95));
		assertEquals("标题", ((javax.swing.border.TitledBorder) mu.getFormSet("标题").getOutsideBorder()).getTitle());
		assertEquals(16, mu.getImage("/resources/icons/cog_edit.png").getWidth(null));
		assertEquals(16, ImageUtil.getImage("kaoqin.gif").getHeight(null));
	}

	@Test
	public void centeringAndLookAndFeel() throws Exception {
		JFrame frame = new JFrame("center");
		frame.setSize(400, 300);
		CenterContainer.centerIt(frame, true);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The centred position is (screen - size) / 2 on each axis; the delta of 1 allows
		// rounding, as with an odd screen width.
		assertEquals((screen.width - 400) / 2, frame.getX(), 1);
		assertEquals((screen.height - 300) / 2, frame.getY(), 1);
		// goByAttriName("java") must install the class whose name LookAndFeelUtil.java holds.
		LookAndFeelUtil.goByAttriName("java");
		assertEquals(LookAndFeelUtil.java, UIManager.getLookAndFeel().getClass().getName());
		frame.dispose();
	}

	@Test
	public void htmlPanelFollowsLink() throws Exception {
		File dir = Files.createTempDirectory("html").toFile();
		File second = new File(dir, "b.html");
		write(second, "<html><body>第二页</body></html>");
		File first = new File(dir, "a.html");
		write(first, "<html><body><a href=\"b.html\">下一页</a></body></html>");
		final HtmlPanel panel = new HtmlPanel(first);
		// The editor pane sits nested inside the panel, so find searches depth-first.
		final JEditorPane pane = find(panel, JEditorPane.class);
		// The text is polled because the panel may fill the pane after construction.
		waitUntil(() -> text(pane).contains("下一页"));
		SwingUtilities.invokeAndWait(() -> {
			// Every registered hyperlink listener gets an ACTIVATED event for b.html, on the event
			// thread as a real click would be.
			for (javax.swing.event.HyperlinkListener l : pane.getHyperlinkListeners()) {
				l.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, toUrl(second)));
			}
		});
		waitUntil(() -> text(pane).contains("第二页"));
	}

	@Test
	public void trayIconInAndOut() {
		// Needs a display with a tray; the unsupported case runs in its own headless class.
		assertTrue(java.awt.SystemTray.isSupported());
		SsinSystemTray tray = SsinSystemTray.getInstance();
		tray.toSystemTray();
		assertTrue(Arrays.asList(java.awt.SystemTray.getSystemTray().getTrayIcons()).contains(tray.getTrayIcon1()));
		tray.outSystemTray();
		// outSystemTray removes the icon again, leaving no tray icons at all.
		assertEquals(0, java.awt.SystemTray.getSystemTray().getTrayIcons().length);
	}

	@Test
	public void spinners() throws Exception {
		Date d = DateProcess.toDate("2012-03-04 05:06", "yyyy-MM-dd HH:mm");
		SsinDateSpinner ds = new SsinDateSpinner();
		ds.setDate(d);
		assertEquals(d, ds.getDate());
		// Lets updates queued on the event thread run before the text is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("2012-03-04 05:06", ds.getText());
		SsinTimeSpinner ts = new SsinTimeSpinner();
		ts.setTime("08:12");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("08:12", ts.getText());
		Calendar c = Calendar.getInstance();
		// ts.getDate carries the spinner's time, so its hour of day is 8.
		c.setTime(ts.getDate());
		assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
		DateField df = new DateField();
		df.setDate(d);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("2012-03-04", df.getText());
	}

	@Test
	public void treeRendererAndCheckboxes() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("部门");
		DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(new JTreeData("员工", MessageUtil.getInstance().getImageIcon("/resources/icons/cog_edit.png")));
		root.add(leaf);
		JTree tree = new JTree(root);
		MyTreeCellRender render = new MyTreeCellRender();
		// A leaf holding JTreeData is drawn with its own text and icon; the root, drawn expanded
		// and not as a leaf, uses a bold font.
		JLabel shown = (JLabel) render.getTreeCellRendererComponent(tree, leaf, false, false, true, 1, false);
		assertEquals("员工", shown.getText());
		assertNotNull(shown.getIcon());
		assertEquals(java.awt.Font.BOLD, ((JLabel) render.getTreeCellRendererComponent(tree, root, false, true, false, 0, false)).getFont().getStyle());

		SsinCheckboxPanel boxes = new SsinCheckboxPanel();
		for (String s : new String[] { "a", "b", "c" }) boxes.addCheckBoxObj(s);
		boxes.selectAll();
		assertEquals(3, boxes.getChecked().length);
		boxes.unSelectItem("b");
		// unSelectItem takes the item object, and getChecked keeps insertion order.
		assertEquals(Arrays.asList("a", "c"), Arrays.asList(boxes.getChecked()));
		boxes.unSelectAll();
		// selectIndex counts from 0, so index 1 is b.
		boxes.selectIndex(1);
		assertEquals(Arrays.asList("b"), Arrays.asList(boxes.getChecked()));
	}

	@Test
	public void timerStopsAndStartsAgain() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		SsinRegularTimer timer = new SsinRegularTimer(0, 20);
		timer.addSsinRegularTimerListner(new SsinRegularTimerListner() {
			public void regularSsinTimerProcess1() { calls.incrementAndGet(); }
		});
		timer.startIt();
		waitUntil(() -> calls.get() >= 2);
		timer.stopIt();
		// The 100 ms pause lets a callback already under way finish before the count is taken; the
		// next 200 ms must then add none.
		Thread.sleep(100);
		int stopped = calls.get();
		Thread.sleep(200);
		assertEquals(stopped, calls.get());
		// The same timer starts again after stopIt and must fire at least twice more.
		timer.startIt();
		waitUntil(() -> calls.get() >= stopped + 2);
		timer.stopIt();
	}

	@Test
	public void collapseThenExpand() throws Exception {
		final JPanel parent = new JPanel();
		// A vertical BoxLayout honours box's preferred 120-pixel height, so the starting height is
		// known.
		parent.setLayout(new BoxLayout(parent, BoxLayout.Y_AXIS));
		final JPanel box = new JPanel();
		box.setPreferredSize(new Dimension(200, 120));
		parent.add(box);
		JFrame frame = new JFrame("animator");
		frame.setContentPane(parent);
		frame.pack();
		frame.setVisible(true);
		waitUntil(() -> box.getHeight() == 120);
		// The animator is started on the event thread; heights are then polled as it animates to 0
		// and back to 120.
		SwingUtilities.invokeAndWait(() -> SsinSwingAnimator.getInstance().collapse(box));
		waitUntil(() -> box.getHeight() == 0);
		SwingUtilities.invokeAndWait(() -> SsinSwingAnimator.getInstance().expand(box));
		waitUntil(() -> box.getHeight() == 120);
		frame.dispose();
	}

	@Test
	public void copiesLoadedClasses() throws Exception {
		// Builds a small class directory and a class-loading log in a temp directory.
		File dir = Files.createTempDirectory("jre").toFile();
		File rt = new File(dir, "rt/java/lang");
		rt.mkdirs();
		write(new File(rt, "String.class"), "S");
		write(new File(rt, "Object.class"), "O");
		File log = new File(dir, "verbose.txt");
		write(new File(dir, "rt/NoPkg.class"), "N");
		// Only "[Loaded" lines name classes; Missing has no file under rt and Object is never
		// logged, so neither is copied, and "other line" is ignored.
		write(log, "[Loaded java.lang.String from /x/rt.jar]\n[Loaded java.lang.Missing from /x/rt.jar]\nother line\n"
				+ "[Loaded NoPkg from file:/x/]\n");
		// Arguments are the log, the source class root and the destination root, where each copied
		// class keeps its package path.
		ProcessVerboseTxt.main(new String[] { log.getPath(), new File(dir, "rt").getPath(), new File(dir, "new").getPath() });
		assertEquals("S", new String(Files.readAllBytes(new File(dir, "new/java/lang/String.class").toPath())));
		assertFalse(new File(dir, "new/java/lang/Object.class").exists());
		assertEquals("N", new String(Files.readAllBytes(new File(dir, "new/NoPkg.class").toPath()))); // 没有包名的类
	}

	static String text(JEditorPane pane) throws Exception {
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	/**
	 * Wraps any exception from the conversion as IllegalStateException so toUrl can be called
	 * inside a lambda.
	 */
	static java.net.URL toUrl(File f) {
		try {
			return f.toURI().toURL();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Depth-first search of the component tree, returning the first component of type, or null if
	 * none matches.
	 */
	static <T> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof java.awt.Container) {
				T found = find((java.awt.Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Condition for waitUntil; an exception it throws fails the test.
	 */
	interface Check { boolean ok() throws Exception; }

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
	 * fails with an assertion instead of returning quietly.
	 */
	static void waitUntil(Check check) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (check.ok()) return;
			Thread.sleep(50);
		}
		assertTrue(check.ok());
	}

}
