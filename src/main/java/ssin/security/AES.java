/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text, or as that text passed through Str2Hex for the Hex variants. Decryption runs the same
 * steps in reverse. The shorter overloads fill in the key and IV from Shared. Both directions
 * require a 16-character key; any other length makes them print a message and return null. Decrypt
 * also turns every cipher or decoding failure into a logged null.
 */
package ssin.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ssin.util.Log;

import java.util.Base64;

/**
 * AES加密工具类
 */
public class AES {

	// 加密
	public static String Encrypt(String sSrc, String sKey, String sIv)
			throws Exception {
		// A null key returns null before any cipher work, so callers must check the result.
		if (sKey == null) {
			System.out.print("Key为空null");
			return null;
		}
		// 判断Key是否为16位
		if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}
		// The key bytes come from the default charset, so 16 characters give a 16-byte AES-128 key
		// only when each character encodes to one byte.
		byte[] raw = sKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
		// CBC needs a 16-byte IV; any other length makes init throw, and Encrypt passes that
		// exception up to the caller.
		IvParameterSpec iv = new IvParameterSpec(sIv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(sSrc.getBytes());

		// The standard encoder adds no line breaks, and Decrypt's MIME decoder accepts this
		// output.
		return Base64.getEncoder().encodeToString(encrypted);// 此处使用BASE64做转码
	}

	public static String Encrypt(String sSrc, String sKey) throws Exception {
		return Encrypt(sSrc, sKey, Shared.IV);
	}
	
	public static String Encrypt(String sSrc) throws Exception {
		return Encrypt(sSrc, Shared.key,Shared.IV);
	}
	
	/**
	 * Base64-encodes the ciphertext first and then applies str2Hex; DecryptHex undoes the two
	 * steps in reverse order with hex2Str and then Decrypt.
	 */
	public static String EncryptHex(String sSrc, String sKey) throws Exception {
		return Str2Hex.str2Hex(Encrypt(sSrc, sKey, Shared.IV));
	}
	
	public static String EncryptHex(String sSrc) throws Exception {
		return Str2Hex.str2Hex(Encrypt(sSrc, Shared.key,Shared.IV));
	}

	// 解密
	@SuppressWarnings("restriction")
	public static String Decrypt(String sSrc, String sKey, String sIv)
			throws Exception {
		try {
			// 判断Key是否正确
			if (sKey == null) {
				System.out.print("Key为空null");
				return null;
			}
			// 判断Key是否为16位
			if (sKey.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}
			// ASCII is used here while Encrypt uses the default charset; the two produce the same
			// key bytes only for ASCII keys.
			byte[] raw = sKey.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(sIv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks,
			// so wrapped ciphertext still decodes.
			byte[] encrypted1 = Base64.getMimeDecoder().decode(sSrc);// 先用base64解码
			// A wrong key or IV usually shows up here as a padding failure; it is logged and
			// returns null, with no exception reaching the caller.
			try {
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original);
				return originalString;
			} catch (Exception e) {
				Log.error(e, AES.class);
				return null;
			}
		} catch (Exception ex) {
			Log.error(ex, AES.class);
			return null;
		}
	}
	
	public static String Decrypt(String sSrc, String sKey) throws Exception {
		return Decrypt(sSrc, sKey,Shared.IV);
	}
	
	public static String Decrypt(String sSrc) throws Exception {
		return Decrypt(sSrc, Shared.key,Shared.IV);
	}
	
	public static String DecryptHex(String sSrc, String sKey) throws Exception {
		return Decrypt(Str2Hex.hex2Str(sSrc), sKey, Shared.IV);
	}
		
	public static String DecryptHex(String sSrc) throws Exception {
		return Decrypt(Str2Hex.hex2Str(sSrc), Shared.key,Shared.IV);
	}

	/**
	 * Demonstrates a round trip: hex-encrypts a sample string with the default key and IV,
	 * decrypts it again, and prints the time each step takes.
	 */
	public static void main(String[] args) throws Exception {
	/*
	 *此处使用AES-128-CBC加密模式，key需要为16位。
	*/
		
		String cSrc = "Email : someone@mail.example";
		System.out.println(cSrc);
	// 加密
		long lStart = System.currentTimeMillis();
		String enString = EncryptHex(cSrc);
		System.out.println("加密后的字串是："+enString);

		long lUseTime = System.currentTimeMillis() - lStart;
		System.out.println("加密耗时："+lUseTime+"毫秒");
	// 解密
		lStart = System.currentTimeMillis();
		String DeString = DecryptHex(enString);
		System.out.println("解密后的字串是："+DeString);
		lUseTime = System.currentTimeMillis()-lStart;
		System.out.println("解密耗时："+lUseTime+"毫秒");
	}
}
