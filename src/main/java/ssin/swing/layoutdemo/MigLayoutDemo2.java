/*
 * Builds and shows a fixed-size window that demonstrates MigLayout constraints on four bordered
 * panels stacked one per row: a pair of date and time rows, a list, a tree and a sortable table.
 * The list model, tree and table are kept in fields so that the single actionPerformed handler can
 * change them. Every button registers this frame as its listener, and the handler tells the
 * buttons apart by their action command, which is each button's label text.
 */
package ssin.swing.layoutdemo;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import ssin.dbcfg.SelectObj;
import ssin.swing.CenterContainer;
import ssin.swing.MessageUtil;
import ssin.swing.date.DateField;
import ssin.swing.tree.JTreeData;
import ssin.swing.tree.MyTreeCellRender;

/**
 * MigLayout布局测试
 */

public class MigLayoutDemo2 extends JFrame implements ActionListener {
	private DefaultListModel listModel;
	private JList list;
	private JTree tree1;
	private JTable table1;

	/**
	 * init must run before setSize and setVisible so that the content pane is complete when the
	 * frame is centred and shown; setVisible comes last.
	 */
	public MigLayoutDemo2() {
		init();
		this.setTitle("MigLayoutDemo2");
		this.setSize(400, 800);
		CenterContainer.centerIt(this, true);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setIconImage(
				MessageUtil.getInstance().getImage("/resources/icons/cog_edit.png"));
		this.setResizable(false);
		this.setVisible(true);
	}

	@SuppressWarnings("unchecked")
	private void init() {
		JPanel p1 = new JPanel(new MigLayout());

		p1.add(new JLabel("开始时间："));// 日期开始时间
		DateField df = new DateField();
		df.setDate(new Date());
		p1.add(df, "width 130!");// 约束中的!，表示绝对值，不加!表示相对值，可另外指定更大值

		JComboBox aJComboBox = MessageUtil.getInstance().getTimeField();
		p1.add(aJComboBox);// 约束wrap,表示该控件之后将会分行；短横紧跟wrap,表示指定分行，但是空行的高度为指定值

		// The 60-pixel strut ends the first row, and "wrap 10" puts a 10-pixel gap before the
		// end-time row.
		p1.add(Box.createHorizontalStrut(60), "wrap 10");// 插入60像素宽度的空间，写法如定间距

		p1.add(new JLabel("结束时间："));
		DateField df2 = new DateField();
		df2.setDate(new Date());
		p1.add(df2, "width 130!");

		JComboBox aJComboBox2 = MessageUtil.getInstance().getTimeField();
		// Only the second combo box gets "grow", so the two time fields can end up with different
		// sizes.
		p1.add(aJComboBox2, "grow");// 约束grow表示该控件的大小将会占满剩下的空间（上下左右）

		p1.setBorder(MessageUtil.getInstance().getFormSet("日期项"));

		JPanel p2 = new JPanel(new MigLayout());
		// 初始化列表
		listModel = new DefaultListModel();
		// Ten sample items are added; the buttons that add or remove items later work on this same
		// listModel.
		for (int i = 0; i < 10; i++)
			listModel.addElement(new SelectObj(String.valueOf(i), "内容 "
					+ String.valueOf(i)));
		list = new JList(listModel);
		// The renderer calls super first so that selection colours and the default label set-up
		// are applied, then forces red text and the icon on every row. For a SelectObj it replaces
		// the text with the value and the text joined by "__", so an item with value 3 and text 内容
		// 3 shows as "3__内容 3"; any other object keeps the default text.
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component retValue = super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
				setForeground(Color.red);
				setIcon(MessageUtil.getInstance().getImageIcon(
						"/resources/icons/cog_edit.png"));
				if (value instanceof SelectObj) {
					SelectObj sobj = (SelectObj) value;
					setText(String.valueOf(sobj.getValue()) + "__"
							+ sobj.getText());
				}
				return retValue;
			}
		});
		JScrollPane scrollPane = new JScrollPane(list);
		p2.add(scrollPane, "width 150!,height 120!");

		JPanel buttonPanel = new JPanel(new MigLayout());
		JButton b1 = new JButton("按钮1");
		b1.addActionListener(this);
		JButton b2 = new JButton("按钮2");
		b2.addActionListener(this);
		JButton b3 = new JButton("按钮3");
		b3.addActionListener(this);
		JButton b4 = new JButton("按钮4");
		b4.addActionListener(this);
		buttonPanel.add(b1, "wrap");
		buttonPanel.add(b2, "wrap");
		buttonPanel.add(b3, "wrap");
		buttonPanel.add(b4, "wrap");
		// "growy" stretches the stacked button column to the height of the row, which is set by
		// the 120-pixel list.
		p2.add(buttonPanel, "growy");// growy这里表示垂直填充

		p2.setBorder(MessageUtil.getInstance().getFormSet("列表"));

		JPanel p3 = new JPanel(new MigLayout());
		// 初始化
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		tree1 = new JTree(root);
		// 设置节点选中模式
		tree1.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree1.setRootVisible(false);
		// The handler acts on the last selected node, not on the node under the pointer. A right
		// click on an unselected row therefore reports the node that was selected before. The
		// right-button test comes before the double-click test, so a right double-click is
		// reported as a right click. Only leaf nodes are printed.
		tree1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!(e.getSource() instanceof JTree))
					return;
				JTree tree = (JTree) e.getSource();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
						.getLastSelectedPathComponent();
				if (node == null)
					return;
				// 右键事件
				if (e.isMetaDown()) {
					if (node.isLeaf())
						System.out.println("右键：" + node.getUserObject());
					return;
				}
				// 双击事件
				if (e.getClickCount() == 2) {
					if (node.isLeaf())
						System.out.println("双击：" + node.getUserObject());
					return;
				}
				// 单击事件
				if (node.isLeaf())
					System.out.println("单击：" + node.getUserObject());
			}
		});
		tree1.setCellRenderer(new MyTreeCellRender());
		JTreeData aJTreeData = new JTreeData("你好",
				MessageUtil.getInstance().getImageIcon(
						"/resources/icons/cog_edit.png"));

		DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(aJTreeData);
		DefaultMutableTreeNode node2 = new DefaultMutableTreeNode("node2");
		DefaultMutableTreeNode node3 = new DefaultMutableTreeNode("node3");
		root.add(node1);
		root.add(node2);
		node1.add(node3);
		// 展开
		DefaultTreeModel treeMode = (DefaultTreeModel) tree1.getModel();
		// Expanding the hidden root's path makes node1 and node2 visible, while node3 stays folded
		// under node1 until it is expanded.
		tree1.expandPath(new TreePath(treeMode.getPathToRoot(root)));

		JScrollPane scrollPane2 = new JScrollPane(tree1);
		p3.add(scrollPane2, "width 150!,height 120!");

		JPanel buttonPanel2 = new JPanel(new MigLayout());
		JButton b5 = new JButton("按钮5");
		b5.addActionListener(this);
		JButton b6 = new JButton("按钮6");
		b6.addActionListener(this);
		JButton b7 = new JButton("按钮7");
		b7.addActionListener(this);
		JButton b8 = new JButton("按钮8");
		b8.addActionListener(this);
		buttonPanel2.add(b5, "wrap");
		buttonPanel2.add(b6, "wrap");
		buttonPanel2.add(b7, "wrap");
		buttonPanel2.add(b8, "wrap");
		p3.add(buttonPanel2, "growy");// growy这里表示垂直填充

		p3.setBorder(MessageUtil.getInstance().getFormSet("树"));

		JPanel p4 = new JPanel(new MigLayout());

		Object[][] rows = {
				{ "王明", "中国", 44, 1, true },
				{ "姚明", "中国", 25, 2, false },
				{ "赵子龙", "西蜀", 1234, 3, true },
				{ "曹操", "北魏", 2112, 4, true },
				{ "Bill Gates", "美国", 45, 5, true },
				{ "Mike", "英国", 33, 6, true }, };
		String colNames[] = { "姓名", "国籍", "年龄", "id", "男" };
		// Column classes are taken from the first row, so age and id report Integer and the last
		// column reports Boolean. This lets JTable draw that column as check boxes and lets the
		// sorter compare ages as numbers. Added rows must keep the same types in the same order.
		DefaultTableModel model = new DefaultTableModel(rows, colNames) {
			@Override
			public Class getColumnClass(int col) {
				// 空表时无法从首行取类型
				if (getRowCount() == 0)
					return Object.class;
				return getValueAt(0, col).getClass();
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Column 3, the id column, is read-only. col is a model index, so hiding the id
				// column in the view does not change this test.
				if (col == 3)
					return false;
				else
					return true;
			}
		};
		table1 = new JTable(model);
		TableRowSorter sorter = new TableRowSorter(model); // 可排序的Jtable
		table1.setRowSorter(sorter);

		MessageUtil.getInstance().hideColumn(table1, "id"); // 隐藏id列
		table1.getTableHeader().setReorderingAllowed(false);
		table1.setShowHorizontalLines(true); // 横线
		table1.setShowVerticalLines(true);
		table1.setRowSelectionAllowed(true);
		table1.setColumnSelectionAllowed(false);
		table1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Resizing a column takes or gives the width only from the columns to its right, so the
		// total table width stays the same.
		table1.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);// 调整列宽时由后面的列分摊

		/**
		 * 设置年龄列渲染器：大于40的显示为红色
		 */
		table1.getColumn("年龄").setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				// The value is cast to Integer, so this renderer relies on the age column holding
				// Integer values. For example, 44 is drawn red and 25 is drawn black. Both
				// branches set the colour because one renderer component is reused for every cell;
				// without the else, a red setting would carry over to later cells.
				setText(value.toString());
				if (((Integer) value) > 40)// 只要输出的数字大于40控件字体就会变成红色

					setForeground(Color.red);
				else
					setForeground(Color.black);
				// Super is not called, so the background has to be set here by hand to keep the
				// selection highlight.
				if (isSelected)
					setBackground(table.getSelectionBackground());
				else
					setBackground(table.getBackground());
				return this;
			}
		});

		JScrollPane scrollPane3 = new JScrollPane(table1);
		// The fixed 330 by 150 size keeps the table's preferred size from widening the panel, and
		// "wrap" puts the add, del and clear buttons on the next row.
		p4.add(scrollPane3, "width 330!,height 150!,wrap");

		JPanel tableButtonPanel = new JPanel(new MigLayout());
		JButton b_add = new JButton("add");
		b_add.addActionListener(this);
		tableButtonPanel.add(b_add);

		JButton b_del = new JButton("del");
		b_del.addActionListener(this);
		tableButtonPanel.add(b_del);

		JButton b_clear = new JButton("clear");
		b_clear.addActionListener(this);
		tableButtonPanel.add(b_clear);
		p4.add(tableButtonPanel);

		p4.setBorder(MessageUtil.getInstance().getFormSet("表格"));

		// Each sub-panel ends with "wrap", so the four groups stack in one column inside the 400
		// by 800 frame.
		JPanel main = new JPanel(new MigLayout());
		main.add(p1, "wrap");
		main.add(p2, "wrap");
		main.add(p3, "wrap");
		main.add(p4, "wrap");
		this.setContentPane(main);
	}

	public static void main(String[] args) {
		new MigLayoutDemo2();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		// The branches are separate if statements rather than else-ifs. Only one matches, because
		// each command string is different. Renaming a button label without changing the matching
		// string here stops that button from working.
		if (e.getActionCommand().equals("按钮1")) {// list清空
			listModel.clear();
		}
		if (e.getActionCommand().equals("按钮2")) {// list追加20条
			for (int i = 0; i < 20; i++)
				listModel.addElement(new SelectObj("value_" + String.valueOf(i),
						"飞飞 " + String.valueOf(i)));
		}
		if (e.getActionCommand().equals("按钮3")) {// 获取选中项的值
			// A selected index of -1 means nothing is selected, so the handler returns before
			// calling listModel.get or listModel.remove.
			if (list.getSelectedIndex() == -1)
				return;
			Object obj = listModel.get(list.getSelectedIndex());
			if (obj instanceof SelectObj) {
				SelectObj sobj = (SelectObj) obj;
				System.out.println(sobj.getValue());
			}
		}
		if (e.getActionCommand().equals("按钮4")) {// 删除选中项
			if (list.getSelectedIndex() == -1)
				return;
			listModel.remove(list.getSelectedIndex());
		}
		if (e.getActionCommand().equals("按钮5")) {// 删除全部子节点
			DefaultMutableTreeNode root = MessageUtil.getInstance()
					.getRootNode(tree1);
			// Child 0 of the hidden root is node1, the first node added in init. Removing its
			// children and then collapsing it leaves it shown as a leaf.
			DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) root
					.getChildAt(0);

			node1.removeAllChildren();
			MessageUtil.getInstance().refreshTree(tree1, node1);
			MessageUtil.getInstance().collapseNode(tree1, node1);
		}
		if (e.getActionCommand().equals("按钮6")) {// 添加10个子节点
			// root节点不可见，因此必须获取root子节点
			DefaultMutableTreeNode root = MessageUtil.getInstance()
					.getRootNode(tree1);
			DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) root
					.getChildAt(0);

			for (int i = 0; i < 10; i++) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode("node_"
						+ i);
				node1.add(node);
			}
			MessageUtil.getInstance().refreshTree(tree1, node1);
			MessageUtil.getInstance().expandNode(tree1, node1);
			// Child index 4 is the fifth child. At start node1 already holds node3, so after this
			// button adds node_0 to node_9, index 4 is node_3. After button 5 has cleared node1,
			// index 4 is node_4.
			MessageUtil.getInstance().selectNode(tree1, node1.getChildAt(4)); // 选中第5个子节点
		}
		if (e.getActionCommand().equals("按钮7")) {// 为选中节点添加子节点

			DefaultMutableTreeNode selNode = MessageUtil.getInstance()
					.getSelectedNode(tree1);
			if (selNode == null)
				return;
			for (int i = 0; i < 10; i++) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(
						"node22_" + i);
				// The new children go under whichever node is selected, so a selected leaf becomes
				// a branch and is then expanded.
				selNode.add(node);
			}
			MessageUtil.getInstance().refreshTree(tree1, selNode);
			MessageUtil.getInstance().expandNode(tree1, selNode);

		}
		if (e.getActionCommand().equals("按钮8")) {// 添加一行
			// The values follow the column order and types of the sample rows: String, String,
			// Integer, Integer, Boolean. This keeps the column classes and the age renderer's cast
			// valid.
			Object[] obj = { "aa", "aa", 33, 6, true };
			MessageUtil.getInstance().addRow(table1, obj);
		}
		if (e.getActionCommand().equals("add")) {// 添加一行
			Object[] obj = { "aa", "aa", 33, 6, true };
			MessageUtil.getInstance().addRow(table1, obj);
		}
		if (e.getActionCommand().equals("del")) {// 删除选中行
			// The selected index comes from MessageUtil and is passed straight to deleteRow, with
			// no check here for an empty selection.
			int index = MessageUtil.getInstance().getSelectedIndex(table1);
			MessageUtil.getInstance().deleteRow(table1, index);
		}
		if (e.getActionCommand().equals("clear")) {// 清空全部
			MessageUtil.getInstance().clearRows(table1);
		}

	}
}
