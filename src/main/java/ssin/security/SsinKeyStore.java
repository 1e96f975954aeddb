/*
 * Wraps a JKS key store that is loaded either from a file or from a classpath resource. The shared
 * instance uses a bundled resource and its built-in password. After init has listed the aliases,
 * the no-argument getters use the first alias. Symmetric material is derived by turning the
 * encoded public or private key into hex and passing it to MD5.encodeByte; the results are cached
 * as the default key and IV.
 */
package ssin.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import ssin.util.MyConverter;

public class SsinKeyStore {

	private static SsinKeyStore instance = null;
	private KeyStore keyStore;
	private File keyStoreFile;
	private String keyStoreResourcePath;
	private char[] keyStorePass;
	private boolean isKeyStoreValid;
	private List<String> allAliaNames;
	private byte[] defaultKey;
	private byte[] defaultIV;

	/**
	 * When init fails the field is reset to null, so this call returns null and the next call
	 * tries to load again.
	 */
	public static SsinKeyStore getInstance() {
		if (instance == null) {
			instance = new SsinKeyStore(
					"/ssin/security/SsinSecurity.keystore",
					"KEYSTORE_PASSWORD");
			if (!instance.init()) {
				instance = null;
			}
		}
		return instance;
	}

	/**
	 * Writes to standard output and prints stack traces directly, without going through Log.
	 */
	private void say(String str, Exception e) {
		if (str != null) {
			System.out.println(str);
		}
		if (e != null) {
			e.printStackTrace();
		}
	}

	public SsinKeyStore(File keyStoreFile, String keyStorePass) {
		this.keyStoreFile = keyStoreFile;
		this.keyStoreResourcePath = null;
		this.keyStorePass = keyStorePass.toCharArray();
		keyStore = null;
		isKeyStoreValid = false;
		allAliaNames = null;
		defaultIV = defaultKey = null;
	}

	/**
	 * The path is read as a classpath resource by getResourceAsStream, not as a filesystem path.
	 */
	public SsinKeyStore(String keyStoreFilePath, String keyStorePass) {
		this.keyStoreFile = null;
		this.keyStoreResourcePath = keyStoreFilePath;
		this.keyStorePass = keyStorePass.toCharArray();
		keyStore = null;
		isKeyStoreValid = false;
		allAliaNames = null;
		defaultIV = defaultKey = null;
	}

	/**
	 * Enumeration order decides which alias comes first and so which alias every no-argument
	 * getter uses. A missing resource gives a null stream, which KeyStore.load accepts as an empty
	 * store; the close call then fails, and init returns false.
	 */
	public boolean init() {
		try {
			keyStore = KeyStore.getInstance("JKS");

			if (keyStoreFile != null) {
				FileInputStream fis = new FileInputStream(keyStoreFile);
				keyStore.load(fis, keyStorePass);
				fis.close();
			} else {
				InputStream is = getClass().getResourceAsStream(
						keyStoreResourcePath);
				keyStore.load(is, keyStorePass);
				is.close();
			}

			allAliaNames = new ArrayList<String>();
			Enumeration<String> enumeration = keyStore.aliases();
			while (enumeration.hasMoreElements()) {
				allAliaNames.add(enumeration.nextElement());
			}
			say("All Certificate Alias Name is : ", null);
			for (String alia : allAliaNames) {
				say(alia, null);
			}
			isKeyStoreValid = true;
		} catch (Exception e) {
			say(null, e);
			isKeyStoreValid = false;
		}
		return isKeyStoreValid;
	}

	public boolean isKeyStoreValid() {
		return isKeyStoreValid;
	}

	/**
	 * Uses the store password as the entry password. An entry that is not a private key fails the
	 * cast, and that exception is caught and returns null.
	 */
	public PrivateKey getPrivateKey(String alia) {
		try {
			PrivateKey priKey = (PrivateKey) keyStore.getKey(alia,
					keyStorePass);
			return priKey;
		} catch (Exception e) {
			say(null, e);
		}
		return null;
	}

	public PrivateKey getPrivateKey() {
		// Throws IndexOutOfBoundsException when the store has no aliases.
		return getPrivateKey(allAliaNames.get(0));
	}

	public PublicKey getPublicKey(String alia) {
		try {
			PublicKey pubKey = keyStore.getCertificate(alia).getPublicKey();
			return pubKey;
		} catch (KeyStoreException e) {
			say(null, e);
		}
		return null;
	}

	public PublicKey getPublicKey() {
		return getPublicKey(allAliaNames.get(0));
	}

	/**
	 * Keys longer than len are passed to gnrNewArray2 with bounds 0 and len; shorter keys are
	 * returned whole, so the result can be shorter than len.
	 */
	public byte[] getPublicKeyBytes(String alia, int len) {
		PublicKey pubKey = getPublicKey(alia);
		if (pubKey == null) {
			return null;
		}
		byte[] key1 = pubKey.getEncoded();
		if (key1.length <= len) {
			return key1;
		} else {
			return MyConverter.gnrNewArray2(key1, 0, len);
		}
	}

	public byte[] getPublicKeyBytes(int len) {
		return getPublicKeyBytes(allAliaNames.get(0), len);
	}

	/**
	 * Hashes the hex form of the encoded public key; getDefaultKey caches the result.
	 */
	public byte[] gnrKeyForDESAndAES() {
		PublicKey pubKey = getPublicKey();
		if (pubKey == null) {
			return null;
		}
		byte[] key1 = pubKey.getEncoded();
		String hexstr = RSACert.byte2hex(key1);
		return MD5.encodeByte(hexstr);
	}

	/**
	 * Derives the IV the same way but from the private key, so key and IV differ while both stay
	 * tied to one entry.
	 */
	public byte[] gnrIVForAES() {
		PrivateKey priKey = getPrivateKey();
		if (priKey == null) {
			return null;
		}
		byte[] key1 = priKey.getEncoded();
		String hexstr = RSACert.byte2hex(key1);
		return MD5.encodeByte(hexstr);
	}

	/**
	 * Computed on first use; a null result is not cached, so the next call tries again.
	 */
	public byte[] getDefaultKey() {
		if (defaultKey == null) {
			defaultKey = gnrKeyForDESAndAES();
		}
		return defaultKey;
	}

	public byte[] getDefaultIV() {
		if (defaultIV == null) {
			defaultIV = gnrIVForAES();
		}
		return defaultIV;
	}

}
