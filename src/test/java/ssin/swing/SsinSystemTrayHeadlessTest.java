/*
 * Checks that SsinSystemTray does nothing and throws nothing when headless AWT reports no tray
 * support.
 */
package ssin.swing;

import static org.junit.Assert.*;

import org.junit.Test;

/** 没有托盘时（本类自己的 JVM 设为 headless）：不抛出异常，放入托盘什么也不做 */
public class SsinSystemTrayHeadlessTest {

	@Test
	public void noTrayNoException() {
		System.setProperty("java.awt.headless", "true");
		assertFalse(java.awt.SystemTray.isSupported());
		SsinSystemTray tray = SsinSystemTray.getInstance();
		tray.toSystemTray();
		tray.outSystemTray();
		assertNull(tray.getTrayIcon1());
	}
}
