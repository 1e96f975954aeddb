package ssin.util;

/**
 * 字符串替换：按字面替换全部，不作正则解释
 */
public class ReplaceSomeThing {

	public static String Replace(String src, String from, String to) {
		if (src == null || from == null || from.length() == 0) {
			return src;
		}
		return src.replace(from, to == null ? "" : to);
	}
}
