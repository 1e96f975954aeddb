package test.tables;

import java.io.Serializable;

/**
 * 示例实体：班级（表 banji，映射 Banji.hbm.xml）
 */
public class Banji implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String code;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
