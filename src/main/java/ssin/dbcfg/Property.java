/*
 * Describes one property column of a configured table, with an optional list of coded values and
 * display texts for combo or radio fields. The comma-separated strings showValue and showText are
 * split into parallel arrays, so that the value at index i shows the text at index i.
 * isShowTypeValid checks and caches both arrays, and the getters split them lazily if it was never
 * called.
 */
package ssin.dbcfg;

import ssin.util.MyStringUtil;

public class Property {
	private String name = null;
	/**
	 * Defaults to no. SsinDbCfg replaces it only when the element has an allowNull attribute.
	 */
	private String allowNull = "no";
	private String chName = null;
	private String type = null;
	private String showValue = null;
	/**
	 * Cached split of showValue, filled by isShowTypeValid or on first use. It is never cleared,
	 * so a later setShowValue does not refresh it; showTextArray behaves the same way.
	 */
	private String[] showValueArray = null;
	private String showText = null;
	private String[] showTextArray = null;
	private String showType = null;
	/**
	 * Stays 0 when the element has no length attribute.
	 */
	private int length = 0;
	private int tabIndex = 0;
	
	public String getChName() {
		return chName;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setChName(String chName) {
		this.chName = chName;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Equality is by name alone, as in ManyToOne.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Property) {
			Property other = (Property) obj;
			if (other.getName().equals(this.getName())) {
				return true;
			}
		}
		return false;
	}

	public String getShowText() {
		return showText;
	}

	public String getShowType() {
		return showType;
	}

	public String getShowValue() {
		return showValue;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
	/**
	 * Valid only for a combo or radio showType whose two strings are both set and hold the same
	 * number of items. For example, '0,1' with 'No,Yes' passes and caches two pairs, while '0,1,2'
	 * against 'No,Yes' fails and leaves the caches untouched.
	 */
	public boolean isShowTypeValid() {
		if (showType == null) {
			return false;
		}
		if (!(showType.equals("combo") || showType.equals("radio"))) {
			return false;
		}
		if (showValue == null || showText == null) {
			return false;
		}
		String[] varray = MyStringUtil.getArrayFromStrByChar(showValue, ",");
		String[] tarray = MyStringUtil.getArrayFromStrByChar(showText, ",");
		if (varray.length != tarray.length) {
			return false;
		}
		showValueArray = varray;
		showTextArray = tarray;
		return true;
	}

	public String[] getShowTextArray() {
		if (showTextArray == null) {
			showTextArray = MyStringUtil.getArrayFromStrByChar(showText, ",");
		}
		return showTextArray;
	}
	
	/**
	 * Finds the first array entry equal to value and returns the text at the same index, or null
	 * when there is none. With '0,1' and 'No,Yes', value '1' returns 'Yes'. The text array must be
	 * at least as long as the value array for the index to stay in range.
	 */
	public String getShowTextByValue(String value) {
		if (showValueArray == null) {
			showValueArray = MyStringUtil.getArrayFromStrByChar(showValue, ",");
		}
		if (showTextArray == null) {
			showTextArray = MyStringUtil.getArrayFromStrByChar(showText, ",");
		}
		int index = -1;
		for (int i=0; i<showValueArray.length; i++) {
			if (showValueArray[i].equals(value)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			return showTextArray[index];
		}
		return null;
	}

	public String[] getShowValueArray() {
		if (showValueArray == null) {
			showValueArray = MyStringUtil.getArrayFromStrByChar(showValue, ",");
		}
		return showValueArray;
	}

	public String getAllowNull() {
		return allowNull;
	}

	public void setAllowNull(String allowNull) {
		this.allowNull = allowNull;
	}
	
	/**
	 * type must be set; a null type throws NullPointerException here.
	 */
	public boolean isDateType() {
		if (type.equals("datetime") || type.equals("date") || type.equals("time")) {
			return true;
		}
		return false;
	}
}
