/*
 * Bundles Swing helpers behind one lazily created shared instance: modal JOptionPane prompts,
 * classpath image and HTML img loading, titled form borders, a quarter-hour time picker, and
 * shortcuts over JTree and JTable models. Every dialog uses the same BorderLayout panel held in a
 * field as its parent component. Tree helpers cast the tree's model to DefaultTreeModel and build
 * node paths from it, and most table helpers cast the table's model to DefaultTableModel, so both
 * expect those default model classes. Row readers return null rather than an empty result when
 * nothing matches.
 */
package ssin.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class MessageUtil {


	/**
	 * Created on the first getInstance call and returned by every later one; the private
	 * constructor keeps other code from making more.
	 */
	private static MessageUtil instance;

	public static MessageUtil getInstance()
	{
		if(instance==null){
			instance = new MessageUtil();
		}
		return instance;
	}


	//---------------------------以下是提示--------------------------------------------------
	private JPanel panel=null;

	/**
	 * Builds the panel passed as parentComponent to every dialog below; it is not added to any
	 * window here.
	 */
	private MessageUtil(){
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
	}

	public void warn(String msg){
		JOptionPane.showMessageDialog(panel, msg, "Warn", JOptionPane.WARNING_MESSAGE);
	}

	public void warn(String msg,String title){
		JOptionPane.showMessageDialog(panel, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	public void info(String msg){
		JOptionPane.showMessageDialog(panel, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
	}

	public void info(String msg,String title){
		JOptionPane.showMessageDialog(panel, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Wraps the fragment in html tags so JOptionPane renders it as HTML, with an empty title and
	 * no icon; for example html("<b>Done</b>") shows bold text.
	 */
	public void html(String html){
		JOptionPane.showMessageDialog(panel, "<html>"+html+"</html>","",JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * getResource resolves the path against this class's package unless it starts with "/", and
	 * the URL is concatenated unquoted into the src attribute, so a resource that cannot be found
	 * puts the text null there.
	 */
	public String getHtmlImg(String path){
		return "<img src="+this.getClass().getResource(path)+" >";
	}

	public String getHtmlImg(String path,int width,int height){
		return "<img src="+this.getClass().getResource(path)+" width="+width+" height="+height+">";
	}

	/**
	* @Title: confirm
	* @Description: 弹出确认窗口，返回值调用JOptionPane的参数
	*/
	public int confirm(String msg){
		// Returns JOptionPane.YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when the dialog
		// is closed without a choice.
		return JOptionPane.showConfirmDialog(panel, msg, "Confirm", JOptionPane.YES_NO_OPTION);
	}

	public String input(String msg){
		return JOptionPane.showInputDialog(panel, msg);
	}

	public String inputArea(String msg){
		// The message array stacks the prompt text above a wrapping text area held at exactly 300
		// by 200 pixels by the "!" in the MigLayout constraints.
		Object []cmp=new Object[2];
		cmp[0]=msg;
		JPanel panel=new JPanel(new MigLayout());
		JTextArea ta=new JTextArea();
		ta.setLineWrap(true);
		panel.add(ta,"width 300!,height 200!");
		cmp[1]=panel;
		String[] options = new String[] {"确定", "取消"};
		//Custom button text
		int result = JOptionPane.showOptionDialog(panel,
				cmp,
				"Input in the TextArea",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				options[0]);
		// Index 1 is the second option, the cancel button, which yields null; closing the window
		// gives -1 and, like the first button, falls through to return the trimmed text, which can
		// be empty.
		if(result==1){
			return null;
		}
		return ta.getText().trim();
	}

	public Image getImage(String path){
		try {
			// A read failure returns null; a path that getResource cannot find hands ImageIO.read
			// a null URL, which throws IllegalArgumentException rather than IOException.
			Image img= ImageIO.read(this.getClass().getResource(path));
			return img;
		} catch (IOException e) {
			return null;
		}
	}

	public ImageIcon getImageIcon(String path,String desc){
		return new ImageIcon(this.getClass().getResource(path), desc);

	}

	public ImageIcon getImageIcon(String path){
		return new ImageIcon(this.getClass().getResource(path));
	}



	//---------------------------以下是界面--------------------------------------------------
	/**
	 * use Example: MessageUtil.getInstance().getFormSet("title")
	 */
	public CompoundBorder getFormSet(String title){
		// The titled border sits outside and a 5-pixel empty margin inside, padding the contents
		// away from the title line; the null first argument makes TitledBorder use the
		// look-and-feel's default line border.
		EmptyBorder border5=new EmptyBorder(5, 5, 5, 5);
		TitledBorder titledBorder=new TitledBorder(null, title, TitledBorder.LEFT, TitledBorder.TOP);
		return new CompoundBorder(titledBorder, border5);
	}

	public CompoundBorder getFormSet(String title,Color color){
		EmptyBorder border5=new EmptyBorder(5, 5, 5, 5);
		TitledBorder titledBorder=new TitledBorder(null, title, TitledBorder.LEFT, TitledBorder.TOP);
		titledBorder.setTitleColor(color);
		return new CompoundBorder(titledBorder, border5);
	}

	public CompoundBorder getFormSet(String title,Color color,int borderWidth){
		// In this overload borderWidth sets the inner padding on all four sides, not the thickness
		// of the titled line.
		EmptyBorder border5=new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth);
		TitledBorder titledBorder=new TitledBorder(null, title, TitledBorder.LEFT, TitledBorder.TOP);
		titledBorder.setTitleColor(color);
		return new CompoundBorder(titledBorder, border5);
	}

	public CompoundBorder getFormSet(String title,Color color,Font font){
		EmptyBorder border5=new EmptyBorder(5, 5, 5, 5);
		TitledBorder titledBorder=new TitledBorder(null, title, TitledBorder.LEFT, TitledBorder.TOP);
		titledBorder.setTitleColor(color);
		titledBorder.setTitleFont(font);
		return new CompoundBorder(titledBorder, border5);
	}


	/*
	 * 时间下拉框，每隔15分钟一项（00:00 至 23:45）
	 */
	public JComboBox getTimeField(){

		JComboBox jcb=new JComboBox();
		// Walks hours and minutes in 15-minute steps, zero-padding each part; after 09:45 the
		// minutes reach 60, reset to 0 and bump the hour, giving 10:00. The loop stops once the
		// hour reaches 24, so the box holds 96 items.
		int h=0;
		int i=0;
		int s=0;
		while(h<24){
			String str=(h<10?"0"+h:h)+":"+(i<10?"0"+i:i);
			jcb.addItem(str);
			i+=15;
			if(i==60){
				i=0;
				h++;
			}
		}

		return jcb;
	}



	///------Tree related method--------------------------------------------------------------------


	public DefaultTreeModel getTreeMode(JTree tree){
		// The cast is unchecked, so a tree whose model is not a DefaultTreeModel throws
		// ClassCastException here and in every tree helper that calls this.
		return (DefaultTreeModel)tree.getModel();
	}

	public DefaultMutableTreeNode getRootNode(JTree tree){
		return (DefaultMutableTreeNode)getTreeMode(tree).getRoot();
	}

	public DefaultMutableTreeNode getSelectedNode(JTree tree){
		// Null when nothing is selected; the cast expects the tree to be built from
		// DefaultMutableTreeNode objects.
		return (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
	}

	public void expandNode(JTree tree,TreeNode node){
		// getPathToRoot lists the nodes from the root down to node, which is the full path
		// TreePath needs to identify the row.
		tree.expandPath(new TreePath(getTreeMode(tree).getPathToRoot(node)));
    }
    public void collapseNode(JTree tree,TreeNode node){
        tree.collapsePath(new TreePath(getTreeMode(tree).getPathToRoot(node)));
    }

    public void selectNode(JTree tree,TreeNode node){
        TreePath visiblePath = new TreePath(
            getTreeMode(tree).getPathToRoot(node));
        tree.setSelectionPath(visiblePath);
    }

    public void refreshTree(JTree tree,TreeNode node){
    	// A null node reloads the whole model from the root; otherwise only the subtree under node
    	// is reloaded. Either way updateUI then reinstalls the tree's UI delegate.
    	if(node==null){
    		this.getTreeMode(tree).reload();
    		tree.updateUI();
    	}else{
	    	this.getTreeMode(tree).reload(node);
	        tree.updateUI();
    	}
    }

    ///------Table related method-------------------------------------------------------------------



    public  DefaultTableModel getTableModel(JTable table){
    	return (DefaultTableModel) table.getModel();
    }

	public  Object[] getRowObjects(JTable table,int row){
		DefaultTableModel model=getTableModel(table);
		// row is a view index bounded by the model's row count and read through table.getValueAt,
		// so a sorted table returns the row as displayed; out of range, including -1 for no row,
		// gives null.
		if(row >=0 && row < model.getRowCount()){
			Object objs[]=new Object[model.getColumnCount()];
			for(int i=0;i<objs.length;i++){
				objs[i]=table.getValueAt(row, i);
			}
			return objs;
		}
		return null;
	}

	public  List<Object[]> getAllRowObjects(JTable table){
		int rowCount=table.getRowCount();
		int colCount=table.getColumnCount();
		// An empty table yields null, not an empty list, so callers must check for null.
		if(rowCount==0){
			return null;
		}
		List<Object[]> list=new ArrayList<Object[]>();
		for (int i = 0; i < rowCount; i++) {
			Object objs[]=new Object[colCount];
			for(int j=0;j<objs.length;j++){
				objs[j]=table.getValueAt(i, j);
			}
			list.add(objs);
		}
		return list;
	}

	public  Object[] getSelectedRowObject(JTable table){
		int row=getSelectedIndex(table);
		DefaultTableModel model=getTableModel(table);
		if(row >=0 && row < model.getRowCount()){
			Object objs[]=new Object[model.getColumnCount()];
			for(int i=0;i<objs.length;i++){
				objs[i]=table.getValueAt(row, i);
			}
			return objs;
		}
		return null;
	}

	public  List<Object[]> getSelectedRowObjects(JTable table){
		int indexs[]=getMultiSelectedIndex(table);
		// getSelectedRows gives an empty array when nothing is selected, which is reported as null
		// here.
		if(indexs==null || indexs.length==0){
			return null;
		}
		DefaultTableModel model=getTableModel(table);
		int colCount= model.getColumnCount();
		List<Object[]> list=new ArrayList<Object[]>();
		for(int i=0;i<indexs.length;i++){
			int row=indexs[i];
			Object objs[]=new Object[colCount];
			for(int j=0;j<objs.length;j++){
				objs[j]=table.getValueAt(row, j);
			}
			list.add(objs);
		}
		return list;
	}

	/**
	 * 隐藏jtable的某列  列索引从0开始
	 */
	public  void hideColumn(JTable table,int col){
		DefaultTableModel model=getTableModel(table);
		// Pinning both minimum and maximum width at 0 collapses the column on screen without
		// removing it from the column model, so its values stay readable.
		if(col >=0 && col < model.getColumnCount()){
			TableColumn column=table.getColumnModel().getColumn(col);
			column.setMinWidth(0);
			column.setMaxWidth(0);
			return;
		}
	}

	public  void hideColumn(JTable table,String colName){
		// Goes through the name-based width setter with width 0, so an unknown name does nothing.
		setColumnWidth(table, colName, 0);
	}

	public  void setColumnWidth(JTable table,int col,int width){
		DefaultTableModel model=getTableModel(table);
		if(col >=0 && col < model.getColumnCount()){
			TableColumn column=table.getColumnModel().getColumn(col);
			column.setMinWidth(width);
			column.setMaxWidth(width);
			return;
		}
	}

	public  void setColumnWidth(JTable table,String colName,int width){
		TableColumn column=null;
		try {
			// JTable.getColumn throws IllegalArgumentException when no column has that identifier;
			// the empty catch turns that into a silent return below.
			column=table.getColumn(colName);
		} catch (IllegalArgumentException e) {
		}
		if(column==null){
			return;
		}
		column.setMinWidth(width);
		column.setMaxWidth(width);
	}


	public  int getSelectedIndex(JTable table){
		return table.getSelectedRow();
	}

	public  int[] getMultiSelectedIndex(JTable table){
		return table.getSelectedRows();
	}

	public  void addRow(JTable table,Object[] obj){
		DefaultTableModel model=getTableModel(table);
		// An array whose length differs from the column count is dropped without notice.
		if(obj.length!=model.getColumnCount()){
			return;
		}
		model.addRow(obj);
	}

	public  void insertRow(JTable table,Object[] obj,int row){
		DefaultTableModel model=getTableModel(table);
		if(obj.length!=model.getColumnCount()){
			return;
		}
		// Out-of-range positions are clamped: with 5 rows, row -1 inserts at index 0 and row 7
		// appends as row 5.
		if(row<0){//插入最前面
			model.insertRow(0, obj);
		}else if(row>= model.getRowCount()){//插入最后面
			model.addRow(obj);
		}else{
			model.insertRow(row, obj);
		}
	}

	public  void deleteRow(JTable table,int row){
		DefaultTableModel model=getTableModel(table);
		if(row >=0 && row < model.getRowCount()){
			// The bound check compares the view index with the model count; the index is then
			// mapped to the model so the row the user sees is the one removed.
			model.removeRow(table.convertRowIndexToModel(row));
			return;
		}
	}

	public  void deleteSelectedRows(JTable table){
		DefaultTableModel model=getTableModel(table);
		int index=-1;
		// Selection is re-read after each removal because removing a row shifts the remaining
		// indexes; the loop ends once no row stays selected.
		while((index=table.getSelectedRow())!=-1){
			model.removeRow(table.convertRowIndexToModel(index));
		}
	}

	public  void clearRows(JTable table){
		DefaultTableModel model=getTableModel(table);
		while(model.getRowCount()>0){
			// View row 0 is mapped to its model index each time, so rows come off in displayed
			// order until the model is empty.
			model.removeRow(table.convertRowIndexToModel(0));
		}
	}

	public TableColumn getTableColumn(JTable table,int col){
		DefaultTableModel model=getTableModel(table);
		if(col >=0 && col < model.getColumnCount()){
			return table.getColumnModel().getColumn(col);
		}
		return null;
	}

	public TableColumn getTableColumn(JTable table,String colName){
		// Throws IllegalArgumentException for an unknown identifier, whereas the index overload
		// returns null.
		return table.getColumn(colName);
	}


	/**
	 * 包含某行的最后一列的对象  主要是列表处使用
	 * @param table
	 * @param obj
	 * @return
	 */
	public boolean containsRowObj(JTable table,Object obj){
		// Only the last model column is compared, with equals, and a null cell matches a null obj;
		// an empty table returns false.
		DefaultTableModel model=getTableModel(table);
		int rowcount=model.getRowCount();
		int colcount=model.getColumnCount();
		for(int i=0;i<rowcount;i++){
			Object obj_old=model.getValueAt(i, colcount-1);
			if(obj_old==null ? obj==null : obj_old.equals(obj)){
				return true;
			}
		}
		return false;
	}
	//---------------------------以下是常用控件--------------------------------------------------


	public JPanel gnrJPanelWithBg(final String imagepath,int width,int height){
		final String path=imagepath;
		// The image is loaded through the shared instance on every repaint and stretched to the
		// panel's current size, so it follows resizing.
		final JPanel p1=new JPanel(){
			// 在JPanel上画背景图
			@Override
			protected void paintComponent(Graphics g) {
				Image image=MessageUtil.getInstance().getImage(path);
				g.drawImage(image, 0, 0, this.getWidth(), this.getHeight(), this); // 绘制图片
			}
		};
		// Size is set only when both values are positive; otherwise the panel keeps whatever size
		// its layout gives it.
		if(width>0 && height>0){
			p1.setSize(width, height);
		}
		return p1;
	}

	public String getButtonImgHtmlTextSouth(String text,String imgPath){
		// Builds button label HTML with the image centred above the text; for text Save it yields
		// the image line followed by a centred Save line.
		String html="<html><body>";
		html+="<center>"+getHtmlImg(imgPath)+"</center>";
		html+="<center>"+text+"</center>";
		html+="</body></html>";
		return html;
	}



}
