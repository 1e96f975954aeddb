package ssin.security;

/**
 * RSA 证书相关的辅助方法
 */
public class RSACert {

	/**
	 * 字节数组转为大写十六进制串
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder hs = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String stmp = Integer.toHexString(b[i] & 0xFF);
			if (stmp.length() == 1) {
				hs.append('0');
			}
			hs.append(stmp);
		}
		return hs.toString().toUpperCase();
	}
}
