/*
 * Encrypts and decrypts with DES, building the key from raw bytes through DESKeySpec and
 * SecretKeyFactory and using the provider's default "DES" transformation in both directions. The
 * byte-level encrypt and decrypt methods log every failure and return null. The String wrappers
 * turn ciphertext into uppercase hex with toHexStr and parse it back with toByte. The String
 * Decrypt maps any malformed input or decryption failure to the text "unvalid".
 */
package ssin.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ssin.util.Log;

public class DES {
	/**
	 * Long.toHexString sign-extends negative bytes, so only the last two digits are kept: byte -1
	 * gives "ffffffffffffffff" and becomes "ff", and byte 10 gives "a" and is padded to "0a".
	 */
	public static String toHexStr(byte b) {
		String str = Long.toHexString(b);
		if (str.length() < 2)
			str = "0" + str;
		if (str.length() > 2) {
			// 负数会被符号扩展，只取最后两位
			str = str.substring(str.length()-2,str.length());
		}
		return str;
	}

	/**
	 * Parses hex as a long and narrows it to a byte, so "ff" gives 255 and then -1. Non-hex text
	 * throws NumberFormatException, which the String Decrypt catches.
	 */
	public static byte toByte(String hexStr) {
		return (byte)Long.parseLong(hexStr, 16);
	}

	// 第一步，创建密钥
	public static byte[] getKey() {
		SecureRandom sr = new SecureRandom();
		KeyGenerator kg = null;
		try {
			kg = KeyGenerator.getInstance("DES");
		}  catch (NoSuchAlgorithmException e) {
			Log.error(e,DES.class);
			return null;
		}
		kg.init(sr);
		// 生成密钥
		SecretKey key = kg.generateKey();
		// 获取密钥数据
		byte[] rawKeyData = key.getEncoded();
	
		return rawKeyData;
	}

	// 第五步，加密
	public static byte[] encrypt(byte[] akey, byte[] adata) {
		// 第二步，创建一个随机数生成器
		SecureRandom sr = new SecureRandom();
		byte[] rawKeyData = akey; // 用来创建密钥的密钥，也可以用来作为密钥原文，反正都是要转换成byte[]
		// 第三步，创建一个DESKeySpec对象
		DESKeySpec dks = null;
		try {
			// DESKeySpec reads only the first 8 bytes of the key and throws when fewer than 8 are
			// given; that case returns null.
			dks = new DESKeySpec(rawKeyData);
		} catch (InvalidKeyException e) {
			Log.error(e,DES.class);
			return null;
		}
		// 第四步，创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
		SecretKeyFactory keyFactory = null;
		SecretKey key = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);
		} catch (NoSuchAlgorithmException e) {
			Log.error(e,DES.class);
			return null;
		}	catch (InvalidKeySpecException e) {
			Log.error(e,DES.class);
			return null;
		}
		// 第五步，加密，
		Cipher cipher = null;
		try {
			// The bare "DES" name selects the provider's default mode and padding, and decrypt
			// must request the same name for the two to match.
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			Log.error(e,DES.class);
			return null;
		} catch (NoSuchPaddingException e) {
			Log.error(e,DES.class);
			return null;
		}
		// 用密钥初始化Cipher对象
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		} catch (InvalidKeyException e) {
			Log.error(e,DES.class);
			return null;
		}

		// 现在，获取数据并加密
		byte[] data = adata;
		// 正式执行加密操作
		byte[] encryptedData = null;
		try {
			encryptedData = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			Log.error(e,DES.class);
			return null;
		} catch (BadPaddingException e) {
			Log.error(e,DES.class);
			return null;
		}
		return encryptedData;
	}

	// 第五步，解密
	public static byte[] decrypt(byte[] akey, byte[] adata) {

		// 第二步，创建一个随机数生成器
		SecureRandom sr = new SecureRandom();
		byte[] rawKeyData = akey; // 用来创建密钥的密钥，也可以用来作为密钥原文，反正都是要转换成byte[]
		// 第三步，创建一个DESKeySpec对象
		DESKeySpec dks = null;
		try {
			dks = new DESKeySpec(rawKeyData);
		} catch (InvalidKeyException e) {
			Log.error(e,DES.class);
			return null;
		}
		// 第四步，创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
		SecretKeyFactory keyFactory = null;
		SecretKey key = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);
		} catch (NoSuchAlgorithmException e) {
			Log.error(e,DES.class);
			return null;
		}catch (InvalidKeySpecException e) {
			Log.error(e,DES.class);
			return null;
		}

		// 第五步，解密，Cipher对象解密
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			Log.error(e,DES.class);
			return null;
		} catch (NoSuchPaddingException e) {
			Log.error(e,DES.class);
			return null;
		}
		// 用密钥初始化Cipher对象
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
		} catch (InvalidKeyException e) {
			Log.error(e,DES.class);
			return null;
		}
		// 真正开始解密操作
		byte[] encryptedData = adata;
		// 解密后的原文
		byte[] decryptedData = null;
		try {
			decryptedData = cipher.doFinal(encryptedData);
		} catch (IllegalBlockSizeException e) {
			Log.error(e,DES.class);
			return null;
		} catch (BadPaddingException e) {
			Log.error(e,DES.class);
			return null;
		}
		return decryptedData;
	}
	
	/**
	 * Each ciphertext byte becomes two uppercase hex digits; for example, the bytes 0x0A and 0xFF
	 * give "0AFF".
	 */
	public static String Encrypt(String sSrc,String sKey) {
		byte[] md = encrypt(sKey.getBytes(), sSrc.getBytes());
		String tmp = "";
		for (int i = 0; i < md.length; i++) {
			tmp += toHexStr(md[i]);
		}
		return tmp.toUpperCase();
	}

	public static String Encrypt(String sSrc) {
		return Encrypt(sSrc,Shared.key);
	}

	// 解密
	public static String Decrypt(String sSrc,String sKey) {
		// Each byte takes two hex characters, so odd-length input cannot be parsed.
		if (sSrc.length() % 2 != 0) {
			return "unvalid";
		}
		// For "0AFF" the array has length 2: start 0 reads "0A" into 10, then start 2 reads "FF"
		// into -1.
		byte[] od = new byte[sSrc.length() / 2];
		String tmp;
		int start = 0;
		try {
		for (int i = 0; i < od.length; i++) {
			tmp = sSrc.substring(start, start + 2);
			od[i] = toByte(tmp);
			start += 2;
		}
		} catch (Exception e) {
			return "unvalid";
		}
		byte[] keyb = sKey.getBytes();
		byte[] md = decrypt(keyb, od);
		// Null from decrypt means a short key or a padding or block-size failure, and it is
		// reported the same way as malformed hex.
		if (md == null) {
			return "unvalid";
		}
		// The plaintext is rebuilt with the default charset, matching the getBytes call in
		// Encrypt.
		tmp = new String(md);
		return tmp;
	}
	
	public static String Decrypt(String sSrc) {
		return Decrypt(sSrc, Shared.key);
	}

	// 第六步，验证测试
	public static void main(String[] args) {
		String str = "6a7a6469";
		String key = "PLACEHLD";
		byte[] array = encrypt(key.getBytes(), str.getBytes());
		String tmp ="";
		for (int i = 0; i < array.length; i++) {
			tmp += toHexStr(array[i]) + " ";
		}
		System.out.println(tmp);
	}
}
