/*
 * Provides DES encryption and decryption over raw bytes and over uppercase hex strings, plus a
 * random DES key generator. The byte methods build a SecretKey from raw key bytes through
 * DESKeySpec and SecretKeyFactory, run a single Cipher doFinal, and report every checked failure
 * by printing the stack trace and returning null. Encrypt turns ciphertext into two hex characters
 * per byte, and Decrypt reverses that before calling decrypt. Decrypt returns the marker string
 * "unvalid" instead of throwing.
 */
package ssin.classloader;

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

/**
 * @ClassName: DESForCL
 * @Description: Des 算法, for java classLoader
 *
 */

public class DESForCL {
	
    /**
     * 固定秘钥
     */
    public final static String key = "YOUR_DES_KEY_HERE";

    /**
     * Long.toHexString sign-extends the byte, so -23 gives "ffffffffffffffe9" and the last two
     * characters "e9" are kept, while 5 gives "5" and is left-padded to "05"; the result is always
     * exactly two lowercase characters.
     */
    public static String toHexStr(byte b) {
        String str = Long.toHexString(b);
        if (str.length() < 2) {
            str = "0" + str;
        }
        if (str.length() > 2) {
            str = str.substring(str.length() - 2, str.length());
        }
        return str;
    }

    /**
     * Parses as a long and narrows to byte, so "e9" becomes 233 and then -23, the inverse of
     * toHexStr; text that is not hex throws NumberFormatException.
     */
    public static byte toByte(String hexStr) {
        return (byte) Long.parseLong(hexStr, 16);
    }

    /**
     * Returns the encoded bytes of a freshly generated DES key seeded from a new SecureRandom, or
     * null if the DES algorithm is unavailable.
     */
    public static byte[] getKey() {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        KeyGenerator kg = null;
        try { 
            // 为我们选择的DES算法生成一个KeyGenerator对象
            kg = KeyGenerator.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        kg.init(sr);
        // 生成密匙
        SecretKey key = kg.generateKey();
        // 获取密匙数据
        byte[] rawKeyData = key.getEncoded();
        return rawKeyData;
    }

    /**
     * Each call builds a new key and Cipher, so nothing is shared between calls. DESKeySpec reads
     * the first 8 bytes of akey and throws InvalidKeyException when fewer are given, which returns
     * null here; every later checked failure also returns null rather than throwing.
     */
    public static byte[] encrypt(byte[] akey, byte[] adata) {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建DESKeySpec对象
        byte[] rawKeyData = akey;
        DESKeySpec dks = null;
        try {
            dks = new DESKeySpec(rawKeyData);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        SecretKey key = null;
        try {
            key = keyFactory.generateSecret(dks);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
        // Cipher对象实际完成加密操作
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }
        // 用密匙初始化Cipher对象
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }
        // 现在，获取数据并加密
        // 正式执行加密操作
        byte[] data = adata;
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
        return encryptedData;
    }

    /**
     * Mirrors encrypt step by step in DECRYPT_MODE, so the same key bytes and the same "DES"
     * transformation must be used on both sides. Ciphertext with a wrong length or wrong padding
     * raises IllegalBlockSizeException or BadPaddingException, which return null.
     */
    public static byte[] decrypt(byte[] akey, byte[] adata) {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建一个DESKeySpec对象
        byte[] rawKeyData = akey;
        DESKeySpec dks = null;
        try {
            dks = new DESKeySpec(rawKeyData);
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
            return null;
        }
        // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
        SecretKeyFactory keyFactory = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        SecretKey key = null;
        try {
            key = keyFactory.generateSecret(dks);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
        // Cipher对象实际完成解密操作
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }
        // 用密匙初始化Cipher对象
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }
        // 现在，获取数据并解密
        // 正式执行解密操作
        byte[] encryptedData = adata;
        byte[] decryptedData = null;
        try {
            decryptedData = cipher.doFinal(encryptedData);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
        return decryptedData;
    }

    // 加密
    public static String Encrypt(String sSrc, String sKey) {
        // Both strings are turned into bytes with the platform default charset, so the key must
        // produce at least 8 bytes. The output has two hex digits per ciphertext byte, uppercased.
        byte[] md = encrypt(sKey.getBytes(), sSrc.getBytes());
        String tmp = "";
        for (int i = 0; i < md.length; i++) {
            tmp += toHexStr(md[i]);
        }
        return tmp.toUpperCase();
    }

    public static String Encrypt(String sSrc){
    	return Encrypt(sSrc,key);
    }
    
    /**
     * 解密，不抛异常
     * 不通过返回：unvalid
     * @param sSrc
     * @param sKey
     * @return
     */
    public static String Decrypt(String sSrc, String sKey) {
        // An odd length cannot split into byte pairs, so it is rejected before any work.
        if (sSrc.length() % 2 != 0) {
            return "unvalid";
        }
        // 创建一个字节数组用来保存这个十六进制字符串表示的字节
        byte[] od = new byte[sSrc.length() / 2];
        int start = 0;
        for (int i = 0; i < od.length; i++) {
            // 用substring方法取出十六进制形式的两个字符
            try{
	        	String tmp = sSrc.substring(start, start+2);
	        	// 此方法可以将一个代表十六进制的字符串转换为一个整型数据
	            od[i] = toByte(tmp);
            }
            catch(Exception e){
            	// A pair that is not hex makes toByte throw, and the whole input is reported as
            	// "unvalid".
            	return "unvalid";
            }
            start += 2;
        }
        byte[] keyb;
        byte[] md;
        keyb = sKey.getBytes();
        // Cipher加密
        md = decrypt(keyb, od);
        // Null from decrypt covers a bad key and bad ciphertext alike.
        if (md == null) {
            return "unvalid";
        }
        // Plaintext bytes become text with the platform default charset, matching how Encrypt
        // produced them.
        String tmp = new String(md);
        return tmp;
    }
    
    public static String Decrypt(String sSrc) {
    	return Decrypt(sSrc,key);
    }

    /**
     * Prints what SsinClassLoaderUtils.encodeMD5 gives for a sample class name.
     */
    public static void main(String[] args) {
        String str = "enginbg.AboutFrame";
        System.out.println(SsinClassLoaderUtils.encodeMD5(str));
    }
}
