/*
 * Holds one many-to-one element of a configured table: the column, its display name and type, and
 * the foreign table, key, display property and optional connection it refers to. SsinDbCfg fills
 * it and adds it to a Table.
 */
package ssin.dbcfg;

public class ManyToOne {
	private String name = null;
	/**
	 * Defaults to yes, unlike Property where it defaults to no. SsinDbCfg overwrites it only when
	 * the attribute is present.
	 */
	private String allowNull = "yes";
	private String chName = null;
	private String type = null;
	private String ForeignTable = null;
	private String ForeignKey = null;
	private String ForeignShowProp = null;
	private String ForeignConn = null;
	
	/**
	 * Stays 0 unless the element has a tabIndex attribute.
	 */
	private int tabIndex = 0;
	
	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getChName() {
		return chName;
	}

	public String getForeignKey() {
		return ForeignKey;
	}

	public String getForeignShowProp() {
		return ForeignShowProp;
	}

	public String getForeignTable() {
		return ForeignTable;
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

	public void setForeignKey(String foreignKey) {
		ForeignKey = foreignKey;
	}

	public void setForeignShowProp(String foreignShowProp) {
		ForeignShowProp = foreignShowProp;
	}

	public void setForeignTable(String foreignTable) {
		ForeignTable = foreignTable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Equality is by name alone; the other fields are ignored. A null name on the compared object
	 * throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ManyToOne) {
			ManyToOne other = (ManyToOne) obj;
			if (other.getName().equals(this.getName())) {
				return true;
			}
		}
		return false;
	}

	public String getForeignConn() {
		return ForeignConn;
	}

	public void setForeignConn(String foreignConn) {
		ForeignConn = foreignConn;
	}

	public String getAllowNull() {
		return allowNull;
	}

	public void setAllowNull(String allowNull) {
		this.allowNull = allowNull;
	}
}
