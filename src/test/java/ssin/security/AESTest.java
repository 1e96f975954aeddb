/*
 * Checks that AES string encryption round-trips ASCII and Chinese text through both the
 * Encrypt/Decrypt pair and the hex pair, and that ciphertext made under one 16-character key does
 * not decrypt to the plaintext under the default key.
 */
package ssin.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class AESTest {

	@Test
	public void roundTripsChineseAndAscii() throws Exception {
		for (String s : new String[] { "Email : someone@mail.example", "中文加密测试，含标点。" }) {
			String enc = AES.Encrypt(s);
			assertNotEquals(s, enc);
			assertEquals(s, AES.Decrypt(enc));
			String hex = AES.EncryptHex(s);
			// The hex form is accepted in either letter case.
			assertTrue(hex.matches("[0-9A-Fa-f]+"));
			assertEquals(s, AES.DecryptHex(hex));
		}
		// 另一个16位key加密的密文用默认key解不出原文
		String other = AES.Encrypt("abc", "0123456789abcdef");
		assertEquals("abc", AES.Decrypt(other, "0123456789abcdef"));
		assertNotEquals("abc", AES.Decrypt(other));
	}
}
