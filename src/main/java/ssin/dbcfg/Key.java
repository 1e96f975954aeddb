/*
 * Holds the name, type and generator attributes of a table's key element as read by SsinDbCfg.
 * Each stays null when its attribute is absent.
 */
package ssin.dbcfg;

public class Key {
	private String name = null;
	private String type = null;
	private String generator = null;

	public String getGenerator() {
		return generator;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setGenerator(String generator) {
		this.generator = generator;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
