package ssin.dbcfg;

/**
 * 下拉选择项：值与显示文本
 */
public class SelectObj {
	private String value;
	private String text;

	public SelectObj() {
	}

	public SelectObj(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
