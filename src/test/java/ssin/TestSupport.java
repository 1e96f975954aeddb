package ssin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * 测试共用的小工具
 */
public class TestSupport {

	/** 回环地址上一个空闲的端口 */
	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	/** 以 UTF-8 写一个文本文件 */
	public static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * 在子 JVM 中运行某个类的 main，类路径最前面加上一个目录（用来放 ssin 从类路径根读的设置文件），返回输出
	 */
	public static String runInChildJvm(File firstDir, Class<?> mainClass) throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", firstDir.getPath() + File.pathSeparator + cp,
				mainClass.getName()).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = p.getInputStream().read(buf)) > 0) out.write(buf, 0, n);
		String text = out.toString("UTF-8");
		if (p.waitFor() != 0) {
			throw new AssertionError("child JVM failed:\n" + text);
		}
		return text;
	}
}
