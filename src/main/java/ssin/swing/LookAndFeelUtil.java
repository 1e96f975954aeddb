/*
 * Switches the Swing look and feel, either by class name or by the name of one of the constant
 * fields below, and can refresh a component tree afterwards. Each constant holds a fully qualified
 * look-and-feel class name, and go logs, rather than throws, when that class cannot be loaded.
 * goByAttriName and getAllLAFNames use reflection over this class's own fields, so adding a
 * constant makes it selectable and listed.
 */
package ssin.swing;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import ssin.util.Log;

/**
 * 更换外观界面控制
 * 
 */
public class LookAndFeelUtil {

	// java
	public final static String java = "javax.swing.plaf.metal.MetalLookAndFeel";

	// windows
	public final static String windows = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

	// liquid
	public final static String liquid = "com.birosoft.liquid.LiquidLookAndFeel";

	// JGoodies Look&Feel
	public final static String plastic = "com.jgoodies.looks.plastic.PlasticLookAndFeel";

	// mac
	public final static String mac = "com.sun.java.swing.plaf.mac.MacLookAndFeel";

	// borland
	public final static String borland = "com.borland.plaf.borland.BorlandLookAndFeel";

	// Office2003
	public final static String office2003 = "org.fife.plaf.Office2003.Office2003LookAndFeel";

	// OfficeXP
	public final static String officeXP = "org.fife.plaf.OfficeXP.OfficeXPLookAndFeel";

	// Metouia
	public final static String metouia = "net.sourceforge.mlf.metouia.MetouiaLookAndFeel";

	// tiny
	public final static String tiny = "de.muntjak.tinylookandfeel.TinyLookAndFeel";

	// tonic
	public final static String tonic = "com.digitprop.tonic.TonicLookAndFeel";

	// alloy
	public final static String alloy = "com.incors.plaf.alloy.AlloyLookAndFeel";

	// pgs
	public final static String pgs = "com.pagosoft.plaf.PgsLookAndFeel";

	// xp
	public final static String xp = "com.stefankrause.xplookandfeel.XPLookAndFeel";

	// quaqua
	public final static String quaqua = "ch.randelshofer.quaqua.QuaquaLookAndFeel";

	// JTattoo

	/**
	 * TMSmart
	 */
	public final static String jtattoo_Smart = "com.jtattoo.plaf.smart.SmartLookAndFeel";
	/**
	 * TMMcWin
	 */
	public final static String jtattoo_McWin = "com.jtattoo.plaf.mcwin.McWinLookAndFeel";
	/**
	 * TMLuna
	 */
	public final static String jtattoo_Luna = "com.jtattoo.plaf.luna.LunaLookAndFeel";
	/**
	 * TMAluminium
	 */
	public final static String jtattoo_Aluminium = "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel";
	/**
	 * TMBernstein
	 */
	public final static String jtattoo_Bernstein = "com.jtattoo.plaf.bernstein.BernsteinLookAndFeel";
	/**
	 * TMHiFi
	 */
	public final static String jtattoo_HiFi = "com.jtattoo.plaf.hifi.HiFiLookAndFeel";
	/**
	 * TMMint
	 */
	public final static String jtattoo_Mint = "com.jtattoo.plaf.mint.MintLookAndFeel";
	/**
	 * TMAero
	 */
	public final static String jtattoo_Aero = "com.jtattoo.plaf.aero.AeroLookAndFeel";
	/**
	 * TMFast
	 */
	public final static String jtattoo_Fast = "com.jtattoo.plaf.fast.FastLookAndFeel";
	/**
	 * TMAcryl
	 */
	public final static String jtattoo_Acryl = "com.jtattoo.plaf.acryl.AcrylLookAndFeel";
	/**
	 * TMNoire
	 */
	public final static String jtattoo_Noire = "com.jtattoo.plaf.noire.NoireLookAndFeel";

	public static void go(String name) {
		try {
			// Loads and installs the class by name. On any of the four failures below, the error
			// is logged and the current look and feel stays.
			UIManager.setLookAndFeel(name);
		} catch (ClassNotFoundException e) {
			Log.error(e, LookAndFeelUtil.class);
		} catch (InstantiationException e) {
			Log.error(e, LookAndFeelUtil.class);
		} catch (IllegalAccessException e) {
			Log.error(e, LookAndFeelUtil.class);
		} catch (UnsupportedLookAndFeelException e) {
			Log.error(e, LookAndFeelUtil.class);
		}
	}

	public static void goByAttriName(String attriName) {
		try {
			// An unknown name raises NoSuchFieldException, and the catch below turns it into a
			// fallback to the liquid look and feel.
			Field fie = (Field) LookAndFeelUtil.class.getDeclaredField(attriName);
			if (fie == null) {
				LookAndFeelUtil.go(LookAndFeelUtil.liquid);
				return;
			}
			// get(null) works because the fields are static. For example, "windows" yields
			// "com.sun.java.swing.plaf.windows.WindowsLookAndFeel".
			String cls = fie.get(null).toString();
			System.out.println(cls);
			LookAndFeelUtil.go(cls);
		} catch (Exception e) {
			Log.error(e, LookAndFeelUtil.class);
			// Every failure here, including a failed reflective read, falls back to the liquid
			// class. If that class is absent too, go only logs again.
			LookAndFeelUtil.go(LookAndFeelUtil.liquid);
		}
	}

	/**
	 * @param startWith
	 *            以。。。开头的,null不过滤
	 */
	public static String[] getAllLAFNames(String startWith) {
		// Reflection does not guarantee field order, so callers should not rely on the order of
		// the names. With startWith "jtattoo" the result is the eleven jtattoo_ names.
		Field[] fs = LookAndFeelUtil.class.getDeclaredFields();
		List<String> list = new ArrayList<String>();
		for (Field f : fs) {
			if (startWith != null) {
				if (f.getName().startsWith(startWith)) {
					list.add(f.getName());
				}
			} else {
				list.add(f.getName());
			}
		}
		// Copies the list into a String array of the same size. The list is cleared only after the
		// copy.
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i);
		}
		list.clear();
		return names;
	}

	/**
	 * 会更新c下面的所有Container，也包括JPopupMenu！！！
	 * 
	 * @param c
	 */
	public static void updateComponentTreeUI(Component c) {

		// The whole tree is updated first. Only then is the root invalidated, validated and
		// repainted, so the layout uses the new delegates' sizes.
		updateComponentTreeUI0(c);

		c.invalidate();
		c.validate();
		c.repaint();

	}

	private static void updateComponentTreeUI0(Component c) {
		// updateUI installs a UI delegate from the look and feel now set in UIManager.
		if (c instanceof JComponent) {
			((JComponent) c).updateUI();
			JPopupMenu jpm = ((JComponent) c).getComponentPopupMenu();
			// A popup menu is not among the component's children, so it is refreshed here, only
			// while it is showing and was opened by this component. The public method is called,
			// so the popup is also revalidated.
			if (jpm != null && jpm.isVisible() && jpm.getInvoker() == c) {
				updateComponentTreeUI(jpm);
			}
		}
		Component[] children = null;
		if (c instanceof JMenu) {
			// A JMenu keeps its items in its popup, so getMenuComponents is used instead of
			// getComponents.
			children = ((JMenu) c).getMenuComponents();
		} else if (c instanceof Container) {
			children = ((Container) c).getComponents();
		} else {
			// A component that is not a container has no children, which ends the recursion.
			return;
		}
		for (int i = 0; i < children.length; i++) {
			updateComponentTreeUI0(children[i]);
		}
	}
}
