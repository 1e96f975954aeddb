package ssin.classloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import ssin.security.MD5;
import ssin.security.RSACert;
import ssin.util.Log;
import ssin.util.MyConverter;

/**
 * 类加载器的辅助方法：MD5 类名、DESForCL 密钥的 DES 加解密、jar 读取
 */
public class SsinClassLoaderUtils {

	public static boolean isJarFileExist(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile() && path.toLowerCase().endsWith(".jar");
	}

	public static String encodeMD5(String str) {
		return byte2hex(MD5.encodeByte(str));
	}

	public static byte[] decodeDESByte(byte[] data) {
		return DESForCL.decrypt(DESForCL.key.getBytes(), data);
	}

	/**
	 * jar 中某一项的全部字节，没有该项时返回null
	 */
	public static byte[] getDataFromJarFile(JarFile jarFile, String entryName) {
		try {
			JarEntry entry = jarFile.getJarEntry(entryName);
			if (entry == null) {
				return null;
			}
			InputStream is = jarFile.getInputStream(entry);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return baos.toByteArray();
		} catch (Exception e) {
			Log.error(e, SsinClassLoaderUtils.class);
			return null;
		}
	}

	public static String byte2hex(byte[] b) {
		return RSACert.byte2hex(b);
	}

	public static String encodeDES(byte[] data) {
		return byte2hex(DESForCL.encrypt(DESForCL.key.getBytes(), data));
	}

	public static byte[] decodeDES(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = DESForCL.toByte(hex.substring(i * 2, i * 2 + 2));
		}
		return decodeDESByte(data);
	}

	public static String showByteArray(byte[] data) {
		return MyConverter.showByteArray(data);
	}
}
