package ssin.serialize;

import java.io.Serializable;

/**
 * 序列化传输的示例对象
 */
public class TmpB implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
