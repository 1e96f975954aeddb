/*
 * Holds what one tree node shows: a label, an optional icon, an attached component and free user
 * data. MyTreeCellRender reads the label and icon. toString returns the label, so a default
 * renderer shows the same text.
 */
package ssin.swing.tree;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class JTreeData {
	private String strNode;
	private ImageIcon iconNode;
	private JComponent jcp;
	private Object userData;

	public JTreeData(String str, ImageIcon icon) {
		this.strNode = str;
		this.iconNode = icon;
	}

	/**
	 * The icon stays null here, and the renderer then keeps its default icon.
	 */
	public JTreeData(String str) {
		this.strNode = str;
	}

	public String getStrNode() {
		return strNode;
	}

	public void setStrNode(String strNode) {
		this.strNode = strNode;
	}

	public ImageIcon getIconNode() {
		return iconNode;
	}

	public void setIconNode(ImageIcon iconNode) {
		this.iconNode = iconNode;
	}

	public JComponent getJcp() {
		return jcp;
	}

	public void setJcp(JComponent jcp) {
		this.jcp = jcp;
	}

	public String toString() {
		return this.strNode;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
