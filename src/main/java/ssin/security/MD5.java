package ssin.security;

import java.security.MessageDigest;

import ssin.util.Log;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的16字节摘要，出错返回null
	 */
	public static byte[] encodeByte(String str) {
		try {
			return MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (Exception e) {
			Log.error(e, MD5.class);
			return null;
		}
	}
}
