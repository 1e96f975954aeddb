/*
 * Reads this machine's interface addresses from Linux sysfs and checks that MacAddr lists and
 * recognises one of them in dash-separated upper-case form, rejects the all-zero address and
 * accepts the address EG_GetMacAddress reports.
 */
package ssin.security;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import ssin.security.macaddr.EGGetMacAddress;

/** ipconfig 替身和 EGMAC 替身库给出本机的 MAC */
public class MacAddrTest {

	@Test
	public void macsOfThisMachine() throws Exception {
		String mine = null;
		// Each interface directory holds an address file; the all-zero value is skipped and the
		// last other interface seen wins, so "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC-DD-EE-FF".
		for (File f : new File("/sys/class/net").listFiles()) {
			String m = new String(Files.readAllBytes(new File(f, "address").toPath())).trim();
			if (!m.equals("00:00:00:00:00:00")) {
				mine = m.toUpperCase().replace(':', '-');
			}
		}
		assertNotNull(mine);
		assertTrue(Arrays.asList(MacAddr.getInstance().getMacs()).contains(mine));
		assertTrue(MacAddr.getInstance().hasMac(mine));
		assertFalse(MacAddr.getInstance().hasMac("00-00-00-00-00-00"));
		assertTrue(MacAddr.getInstance().hasMac(EGGetMacAddress.getDllLib().EG_GetMacAddress()));
		MacAddr.main(new String[0]);
	}
}
