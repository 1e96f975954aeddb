/*
 * Drives StartOutProgram and WindowsCMDUtil on a Unix-like machine, with cmd, sc and net taken
 * from stubs/bin. An outside program is started and stopped. Command strings and batch lines are
 * run and their output lines returned. A port's use is checked, and a service goes through create,
 * start, stop and delete.
 */
package ssin.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 经 stubs/bin 中的 cmd、sc、net 替身 */
public class WindowsCMDUtilTest {

	@Test
	public void startAndStopProgram() throws Exception {
		File dir = Files.createTempDirectory("outprog").toFile();
		File pidFile = new File(dir, "pid");
		File prog = new File(dir, "prog.sh");
		// 程序先写出超过管道容量的输出
		ssin.TestSupport.write(prog, "#!/bin/sh\nseq 1 50000\nseq 1 50000 >&2\necho $$ > " + pidFile.getPath() + "\nexec sleep 60\n");
		prog.setExecutable(true);
		StartOutProgram.start(prog.getPath());
		assertEquals(prog.getPath(), StartOutProgram.getProgramPath());
		for (int i = 0; i < 100 && pidFile.length() == 0; i++) Thread.sleep(50);
		// /proc/<pid> exists while the process lives. exec makes the pid the shell wrote belong to
		// the sleep.
		File proc = new File("/proc/" + new String(Files.readAllBytes(pidFile.toPath())).trim());
		assertTrue(proc.exists());
		StartOutProgram.stop();
		for (int i = 0; i < 100 && proc.exists(); i++) Thread.sleep(50);
		assertFalse(proc.exists());
	}

	@Test
	public void commandsPortsAndServices() throws Exception {
		// Only two lines come back, so the bare echo contributes nothing to the list.
		assertEquals(Arrays.asList("a b", "c"), WindowsCMDUtil.actCMD("echo a b && echo && echo c"));
		assertEquals(new File(System.getProperty("user.dir")).getCanonicalPath(), WindowsCMDUtil.curPath());

		// tmp.bat 写在 tmpPath 中，也从那里运行
		File dir = Files.createTempDirectory("wincmd").toFile();
		assertEquals(Arrays.asList("x1", "x2"), WindowsCMDUtil.actCMD(new String[] { "echo x1", "echo x2" }, dir.getPath()));
		File made = new File(dir, "made.txt");
		WindowsCMDUtil.actCMDNoReturn(new String[] { "echo done > " + made.getPath() }, dir.getPath());
		assertTrue(made.exists());
		// tmp.bat is gone once the lines have run.
		assertFalse(new File(dir, "tmp.bat").exists());

		ServerSocket ss = new ServerSocket(0);
		// 1 means in use and 0 means free. Closing the socket frees the port before the second
		// check.
		assertEquals(1, WindowsCMDUtil.isPortInUse(ss.getLocalPort()));
		int free = ss.getLocalPort();
		ss.close();
		assertEquals(0, WindowsCMDUtil.isPortInUse(free));

		// Adding the port number makes a clash with a service left over from an earlier run
		// unlikely.
		String svc = "ssinsvc" + free;
		assertEquals(WindowsCMDUtil._UnInstalled, WindowsCMDUtil.getWinServiceState(svc));
		// binPath= with its trailing space is sc's own argument syntax.
		List<String> out = WindowsCMDUtil.actCMD("sc create " + svc + " binPath= sleep 60");
		assertTrue(out.toString(), out.contains("[SC] CreateService SUCCESS"));
		assertEquals(WindowsCMDUtil._Stopped, WindowsCMDUtil.getWinServiceState(svc));
		WindowsCMDUtil.startService(svc);
		assertEquals(WindowsCMDUtil._Running, WindowsCMDUtil.getWinServiceState(svc));
		WindowsCMDUtil.stopService(svc);
		assertEquals(WindowsCMDUtil._Stopped, WindowsCMDUtil.getWinServiceState(svc));
		WindowsCMDUtil.actCMD("sc delete " + svc);
		assertEquals(WindowsCMDUtil._UnInstalled, WindowsCMDUtil.getWinServiceState(svc));
	}
}
