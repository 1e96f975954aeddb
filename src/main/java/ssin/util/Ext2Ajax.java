package ssin.util;

/**
 * Ext Ajax 以 UTF-8 提交的参数被容器按 ISO-8859-1 解码，这里还原为 UTF-8 文本
 */
public class Ext2Ajax {

	public static String decodeUtf8(String str) {
		if (str == null) {
			return null;
		}
		return MyConverter.toUTF8(str);
	}
}
