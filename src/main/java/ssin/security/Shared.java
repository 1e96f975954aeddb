/*
 * Holds the 16-character default key and IV strings that the AES and DES overloads use.
 */
package ssin.security;

public class Shared {
	/**
	 * 加密用的Key 可以用26个字母和数字组成 注意：密匙的长度必须是16位
	 */
	public final static String key = "KEY_PLACEHOLDER_";
	/**
	 * 固定16字节的初始化向量
	 */
	public final static String IV = "IV_PLACEHOLDER__";
}
