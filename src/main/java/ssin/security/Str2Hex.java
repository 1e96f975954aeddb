/*
 * Converts a string to uppercase hex and back: str2Hex encodes each byte of the string's
 * default-charset encoding as two hex digits via toHexStr, and hex2Str parses the digit pairs with
 * toByte and rebuilds the string with the same charset.
 */
package ssin.security;

public class Str2Hex {
	
	private static String toHexStr(byte b) {
		// Long.toHexString sign-extends a negative byte, so -106 gives ffffffffffffff96; the
		// trimming below keeps 96, while 10 gives a and is padded to 0a.
		String str = Long.toHexString(b);
		
		if ( str.length()<2 ){
			str = "0"+str;
		}
		
		if ( str.length()>2 ){
			str = str.substring( str.length()-2 , str.length() );
		}
		
		return str;
	}
	
	private static byte toByte(String hexStr){
		// The cast wraps values above 7f: 96 parses to 150 and becomes byte -106, matching
		// toHexStr.
		return (byte)Long.parseLong(hexStr, 16);
	}
	
	
	/**
	 * 现将字符串转成字节数组，再将该字节数组转换为十六进制表示的字符串
	 */
	public static String str2Hex(String str) {
		byte[] array = str.getBytes();
		String tmp = "";
		for(int i=0;i<array.length;i++){
			tmp = tmp + toHexStr(array[i]);
		}
		return tmp.toUpperCase();		
	}
	
	/**
	 * 现将十六进制表示的字符串，转换成byte[]，再将byte[]转换成普通的字符串
	 */
	
	public static String hex2Str(String hexStr){
		
		// An odd length cannot be split into pairs. This case and any parse failure return the
		// literal text unvalid instead of throwing.
		if ( hexStr.length()%2 != 0 ){
			return "unvalid";
		}
		
		byte[] od = new byte[hexStr.length()/2];
		int start = 0;
		
		try {
			
			for(int i=0;i<od.length;i++){
				String tmp = hexStr.substring(start, start+2);
				od[i] = toByte(tmp);
				start = start + 2;
			}
			
			String str = new String(od);
			return str;
			
		} catch (Exception e) {
			return "unvalid";
		}
		
	}
	

	public static void main(String[] args) {
		String str = "Email : user@mail.example";

		// Encryption
		long lStart = System.currentTimeMillis();
		String enString = str2Hex(str);
		
		System.out.println("加密后的字串是：" + enString);
		long lUseTime = System.currentTimeMillis() - lStart;
		System.out.println("加密耗时：" + lUseTime + "毫秒");

		// DeEncryption
		lStart = System.currentTimeMillis();
		String DeString = hex2Str(enString);
		System.out.println("解密后的字串是：" + DeString);
		lUseTime = System.currentTimeMillis() - lStart;
		System.out.println("解密耗时：" + lUseTime + "毫秒");

	}

}
