package ssin.security;

import java.nio.charset.StandardCharsets;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的16字节摘要，出错返回null
	 */
	public static byte[] encodeByte(String str) {
		return SsinEncryptor.md5Digest(str.getBytes(StandardCharsets.UTF_8));
	}
}
