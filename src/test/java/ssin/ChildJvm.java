package ssin;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 在子 JVM 中运行某个类的 main，类路径最前面加上一个目录（用来放 ssin 从类路径根读的设置文件），返回输出
 */
public class ChildJvm {

	public static String run(File firstDir, Class<?> mainClass) throws Exception {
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
