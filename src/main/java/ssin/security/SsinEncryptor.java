package ssin.security;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ssin.util.Log;

/**
 * 加密端：与 SsinDecryptor 对应，使用同一 SsinKeyStore 的密钥、key 和 IV
 */
public class SsinEncryptor {

	public static String md5(String str) {
		return byte2hex(MD5.encodeByte(str));
	}

	public static byte[] md5Digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			Log.error(e, SsinEncryptor.class);
			return null;
		}
	}

	public static String byte2hex(byte[] b) {
		return RSACert.byte2hex(b);
	}

	public static byte[] des(byte[] data) {
		return DES.encrypt(SsinKeyStore.getInstance().getDefaultKey(), data);
	}

	private static byte[] aes(byte[] data, byte[] akey, byte[] aIV) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(akey, "AES"), new IvParameterSpec(aIV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.error(e, SsinEncryptor.class);
			return null;
		}
	}

	public static byte[] aes(byte[] data) {
		return aes(data, SsinKeyStore.getInstance().getDefaultKey(), SsinKeyStore.getInstance().getDefaultIV());
	}

	private static byte[] rsa(byte[] data, Key key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.error(e, SsinEncryptor.class);
			return null;
		}
	}

	/** 用私钥加密，SsinDecryptor.rsaPub 解密 */
	public static byte[] rsaPri(byte[] data) {
		return rsa(data, SsinKeyStore.getInstance().getPrivateKey());
	}

	/** 用公钥加密，SsinDecryptor.rsaPri 解密 */
	public static byte[] rsaPub(byte[] data) {
		return rsa(data, SsinKeyStore.getInstance().getPublicKey());
	}
}
