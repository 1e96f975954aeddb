package ssin.struts.action;

/**
 * ActionTpl.fn3 的示例参数对象：属性由同名的请求参数填入
 */
public class Po1 {
	private String param1;
	private String first;

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}
}
