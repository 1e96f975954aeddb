package ssin.swing.date;

/**
 * 只有日期的输入框：格式 yyyy-MM-dd 的 SsinDateSpinner
 */
public class DateField extends SsinDateSpinner {

	public DateField() {
		super("yyyy-MM-dd", true);
	}
}
