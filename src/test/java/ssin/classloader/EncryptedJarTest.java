package ssin.classloader;

import static org.junit.Assert.*;
import static ssin.TestSupport.write;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import ssin.classloader.clsgnr.SsinClassGnr;

/** SsinClassGnr 写 jar，SsinClassLoader 读，SsinJavaPStart 启动 */
public class EncryptedJarTest {

	static File classes;
	static File work;

	@BeforeClass
	public static void compile() throws Exception {
		work = Files.createTempDirectory("clsjar").toFile();
		File src = new File(work, "src/demo");
		src.mkdirs();
		write(new File(src, "Hello.java"), "package demo; public class Hello {"
				+ " static class Inner { String name() { return \"inner\"; } }"
				+ " public static void main(String[] a) { System.out.println(\"hello from \" + new Inner().name()); } }");
		write(new File(src, "Helper.java"), "package demo; public class Helper { public String toString() { return \"helper\"; } }");
		classes = new File(work, "classes");
		classes.mkdirs();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				new File(src, "Hello.java").getPath(), new File(src, "Helper.java").getPath()));
	}

	@Test
	public void encodedJarLoadsAndLaunches() throws Exception {
		SsinClassGnr gnr = new SsinClassGnr(classes.getPath(), true);
		String out = gnr.gnrJar(new File(work, "enc").getPath());
		File jar = new File(work, "enc/enc.jar");
		assertTrue(out, out.contains("encoded 3"));
		JarFile jf = new JarFile(jar);
		assertNull(jf.getJarEntry("demo/Hello.class"));
		byte[] stored = SsinClassLoaderUtils.getDataFromJarFile(jf, SsinClassLoaderUtils.encodeMD5("demo.Hello$Inner"));
		assertNotNull(stored);
		assertFalse(new String(stored, "ISO-8859-1").contains("demo"));
		assertNotNull(jf.getJarEntry(SsinClassLoaderUtils.encodeMD5("classes.def")));
		jf.close();

		SsinClassLoader loader = new SsinClassLoader();
		loader.addJarFile(jar.getPath());
		assertEquals("helper", loader.loadClass("demo.Helper").newInstance().toString());

		assertEquals("hello from inner", launch("true", "demo.Hello", "jar:" + jar.getPath()));
	}

	@Test
	public void plainJarWithOnlySomeClassesEncrypted() throws Exception {
		SsinClassGnr gnr = new SsinClassGnr(classes.getPath(), false);
		gnr.gnrJar(new File(work, "plain").getPath(), new String[] { "demo.Hello" });
		File jar = new File(work, "plain/plain.jar");
		JarFile jf = new JarFile(jar);
		assertNotNull(jf.getJarEntry("demo/Helper.class")); // 未匹配：普通拷贝
		assertNotNull(jf.getJarEntry("demo.Hello"));
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("demo.Hello", "demo.Hello$Inner")),
				new java.util.HashSet<String>(java.util.Arrays.asList(new String(SsinClassLoaderUtils.getDataFromJarFile(jf, "classes.def")).trim().split("\n"))));
		jf.close();
		assertEquals("hello from inner", launch("false", "demo.Hello", "jar:" + jar.getPath()));
	}

	@Test
	public void desHexRoundTrip() {
		byte[] data = { 55, 66, -23, 56, 78, 123 };
		assertArrayEquals(data, SsinClassLoaderUtils.decodeDES(SsinClassLoaderUtils.encodeDES(data)));
		assertEquals("unvalid", DESForCL.Decrypt("ABC"));
		assertEquals("类名", DESForCL.Decrypt(DESForCL.Encrypt("类名")));
	}

	/** 与命令行 java ssin.classloader.SsinJavaPStart 相同的参数，返回 main 输出的最后一行 */
	static String launch(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			SsinJavaPStart.main(args);
		} finally {
			System.setOut(old);
		}
		String[] lines = buf.toString().trim().split("\\r?\\n");
		return lines[lines.length - 1];
	}

}
