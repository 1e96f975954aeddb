/*
 * Draws tree cells in a 12pt plain font on a given or inherited background. Non-leaf nodes holding
 * a String are drawn bold at 16pt. Nodes holding JTreeData show its label, and its icon when set.
 */
package ssin.swing.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MyTreeCellRender extends DefaultTreeCellRenderer {

	ImageIcon icon = null;
	String str = null;
	private Color bgColor=null;

	public MyTreeCellRender() {

	}

	public MyTreeCellRender(Color bgColor) {
		this.bgColor = bgColor;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The superclass first sets the default text, icon and colours, and the lines below then
		// override them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The cast requires the tree model to hold DefaultMutableTreeNode values.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		setFont(new Font("宋体", Font.PLAIN, 12));
		// With no colour given, unselected cells take the tree's own background.
		setBackgroundNonSelectionColor(bgColor != null ? bgColor : tree.getBackground());
		if (node.getUserObject() instanceof String && !leaf) {
			setFont(new Font("宋体", Font.BOLD, 16));
		}
		if (node.getUserObject() instanceof JTreeData) {
			JTreeData jtd = (JTreeData) node.getUserObject();
			if (jtd.getIconNode() != null) {
				setIcon(jtd.getIconNode());
			}
			setText(jtd.getStrNode());
			return this;
		}
		return this;
	}
}
