/*
 * Exercises the DES string and byte helpers, the hex string codec and the SsinKeyStore-backed
 * encryptor and decryptor pairs, each by encrypting, decrypting again and comparing with the
 * input.
 */
package ssin.security;

import static org.junit.Assert.*;

import org.junit.Test;

/** DES、十六进制和密钥库的加解密 */
public class KeyStoreCryptoTest {

	@Test
	public void desStringsAndBytes() {
		String enc = DES.Encrypt("中文 DES");
		// DES.Encrypt emits upper-case hex only, unlike the other hex checks here, which accept
		// either case.
		assertTrue(enc.matches("[0-9A-F]+"));
		assertEquals("中文 DES", DES.Decrypt(enc));
		// With the wrong key the string form returns the literal "unvalid" instead of throwing,
		// while the byte form below returns null.
		assertEquals("unvalid", DES.Decrypt(enc, "87654321"));
		byte[] key = "12345678".getBytes();
		byte[] data = { 1, 2, 3, -4 };
		assertArrayEquals(data, DES.decrypt(key, DES.encrypt(key, data)));
		assertNull(DES.decrypt("87654321".getBytes(), DES.encrypt(key, data)));
	}

	@Test
	public void hexStrings() {
		String hex = Str2Hex.str2Hex("Ab中");
		assertTrue(hex.matches("[0-9A-Fa-f]+"));
		assertEquals("Ab中", Str2Hex.hex2Str(hex));
	}

	@Test
	public void keystorePairs() {
		SsinKeyStore ks = SsinKeyStore.getInstance();
		assertNotNull(ks);
		assertEquals(16, ks.getDefaultKey().length);
		byte[] data = "明文 plain".getBytes();
		assertArrayEquals(data, SsinDecryptor.des(SsinEncryptor.des(data)));
		assertArrayEquals(data, SsinDecryptor.aes(SsinEncryptor.aes(data)));
		// The RSA pairs are crossed: data encrypted with one key of the pair comes back through
		// the decryptor for the other key.
		assertArrayEquals(data, SsinDecryptor.rsaPub(SsinEncryptor.rsaPri(data)));
		assertArrayEquals(data, SsinDecryptor.rsaPri(SsinEncryptor.rsaPub(data)));
		assertFalse(new String(SsinEncryptor.aes(data)).contains("plain"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SsinEncryptor.md5("abc"));
		// byte2hex of the raw digest equals md5, so both render the digest as the same upper-case
		// hex.
		assertEquals(SsinEncryptor.md5("abc"), SsinEncryptor.byte2hex(SsinEncryptor.md5Digest("abc".getBytes())));
	}
}
