/*
 * Shows a white panel with an etched border, holding checkboxes one per row, each labelled with an
 * object's toString, and maps the checked boxes back to those objects. The list of objects and the
 * panel's children are kept in parallel, so index i of one matches index i of the other. Selecting
 * by item finds that index with equals and then toggles the checkbox at that index.
 */
package ssin.swing.panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SsinCheckboxPanel extends JPanel {

	/**
	 * Entry i is the object behind child checkbox i; addCheckBoxObj appends to both, and
	 * clearCheckbox empties both.
	 */
	private java.util.List<Object> objList;

	public java.util.List<Object> getObjList() {
		return objList;
	}

	public SsinCheckboxPanel() {
		this.setLayout(new MigLayout());
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setBackground(java.awt.Color.white);
		this.objList = new ArrayList<Object>();
	}

	public void addCheckBoxObj(Object obj) {
		JCheckBox check = new JCheckBox(obj.toString());
		check.setBackground(java.awt.Color.white);
		// The MigLayout "wrap" constraint ends the row after each checkbox, so they stack
		// vertically.
		add(check, "wrap");
		objList.add(obj);
	}

	public Object[] getChecked() {
		int count = this.getComponentCount();
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < count; i++) {
			// Every child is cast, so only checkboxes may be added to this panel, or the cast
			// fails and indices stop matching objList.
			JCheckBox check = (JCheckBox) this.getComponent(i);
			if(check.isSelected()){
				list.add(objList.get(i));
			}
		}
		int size = list.size();
		if(size==0){
			// Gives null rather than an empty array when nothing is checked, so callers must test
			// for null.
			return null;
		}
		Object[] array = new Object[size];
		for(int i=0;i<array.length;i++){
			array[i]=list.get(i);			
		}
		list.clear();
		return array;
	}

	public void clearCheckbox() {
		if(this.getComponentCount()==0)return;
		this.removeAll();
		this.objList.clear();
		// updateUI refreshes the panel after its children are removed.
		this.updateUI();
	}
	
	public void refresh(){
		this.updateUI();
	}

	public void selectAll() {
		int count = this.getComponentCount();
		if(count==0)return;
		for (int i = 0; i < count; i++) {
			if (this.getComponent(i) instanceof JCheckBox) {
				JCheckBox check = (JCheckBox) this.getComponent(i);
				check.setSelected(true);
			}
		}
	}

	public void unSelectAll() {
		int count = this.getComponentCount();
		if(count==0)return;
		for (int i = 0; i < count; i++) {
			if (this.getComponent(i) instanceof JCheckBox) {
				JCheckBox check = (JCheckBox) this.getComponent(i);
				check.setSelected(false);
			}
		}
	}

	public void selectItem(Object item) {
		int index = -1;
		for (int i = 0; i < this.objList.size(); i++) {
			// The first stored object that equals the item wins; with no match the index stays -1,
			// and selectIndex then does nothing.
			if (this.objList.get(i).equals(item)) {
				index = i;
				break;
			}
		}
		selectIndex(index);
	}

	public void unSelectItem(Object item) {
		int index = -1;
		for (int i = 0; i < this.objList.size(); i++) {
			if (this.objList.get(i).equals(item)) {
				index = i;
				break;
			}
		}
		unSelectIndex(index);
	}

	public void selectIndex(int index) {
		if(index>=0){
			// An index at or past the component count makes getComponent throw instead of
			// returning null.
			JCheckBox check=(JCheckBox)this.getComponent(index);
			if(check!=null){
				check.setSelected(true);
			}
		}
	}
	
	public void unSelectIndex(int index){
		if(index>=0){
			JCheckBox check=(JCheckBox)this.getComponent(index);
			if(check!=null){
				check.setSelected(false);
			}
		}
	}
}
