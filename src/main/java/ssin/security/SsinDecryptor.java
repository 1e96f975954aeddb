/*
 * Decrypts byte arrays with DES, AES-CBC with PKCS5 padding, or RSA with PKCS1 padding. The short
 * overloads take the symmetric key, IV or RSA key from the SsinKeyStore singleton. Every failure
 * is printed, logged and returned as null, so a null result does not tell a wrong key apart from
 * corrupt data.
 */
package ssin.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ssin.util.Log;

public class SsinDecryptor {
	/**
	 * Builds the key the same way DES.decrypt does; only the first 8 bytes of akey are used, and
	 * any key shorter than that returns null.
	 */
	public static byte[] des(byte[] encryptData, byte[] akey) {

		// 第二步，创建一个随机数生成器
		SecureRandom sr = new SecureRandom();
		byte[] rawKeyData = akey; // 用来创建密钥的密钥，也可以用来作为密钥原文，反正都是要转换成byte[]
		// 第三步，创建一个DESKeySpec对象
		DESKeySpec dks = null;
		try {
			dks = new DESKeySpec(rawKeyData);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
		// 第四步，创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
		SecretKeyFactory keyFactory = null;
		SecretKey key = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}

		// 第五步，解密，Cipher对象解密
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
		// 用密钥初始化Cipher对象
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
		// 真正开始解密操作
		byte[] encryptedData = encryptData;
		// 解密后的原文
		byte[] decryptedData = null;
		try {
			decryptedData = cipher.doFinal(encryptedData);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
		return decryptedData;
	}

	public static byte[] des(byte[] encryptData) {
		// The default key is derived from the public key of the key store's first alias, so the
		// data must have been encrypted with that same derived key.
		return des(encryptData, SsinKeyStore.getInstance().getDefaultKey());
	}

	/**
	 * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. A wrong key usually
	 * fails at the padding check instead; both cases return null.
	 */
	public static byte[] aes(byte[] encryptData, byte[] akey, byte[] aIV) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(akey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
			IvParameterSpec iv = new IvParameterSpec(aIV);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			return cipher.doFinal(encryptData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
	}

	/**
	 * The key comes from the public key and the IV from the private key, so the encrypting side
	 * must use the same key store entry.
	 */
	public static byte[] aes(byte[] encryptData) {
		return aes(encryptData, SsinKeyStore.getInstance().getDefaultKey(),
				SsinKeyStore.getInstance().getDefaultIV());
	}

	/**
	 * Reverses data encrypted with the matching public key; the ciphertext length must equal the
	 * modulus size in bytes.
	 */
	public static byte[] rsa(byte[] encryptData, PrivateKey priKey) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, priKey);
			return cipher.doFinal(encryptData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
	}

	/**
	 * Reverses data encrypted with the matching private key, the mirror of the private-key
	 * overload.
	 */
	public static byte[] rsa(byte[] encryptData, PublicKey pubKey) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pubKey);
			return cipher.doFinal(encryptData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e, SsinDecryptor.class);
			return null;
		}
	}

	/**
	 * Uses the key of the key store's first alias.
	 */
	public static byte[] rsaPri(byte[] encryptData) {
		return rsa(encryptData, SsinKeyStore.getInstance().getPrivateKey());
	}

	public static byte[] rsaPub(byte[] encryptData) {
		return rsa(encryptData, SsinKeyStore.getInstance().getPublicKey());
	}
}
