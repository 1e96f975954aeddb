/*
 * Checks ssin.util helpers on edge cases: a search in a ring buffer whose write position has
 * wrapped, attribute JSON from the XML parser, fractional file sizes, cutting XML bytes with
 * multibyte text, and random digit strings of exact length.
 */
package ssin.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** 工具类中已修正的错误 */
public class UtilFaultsTest {

	@Test(timeout = 5000)
	public void fetchFirstStrReturnsWhenWriterWrappedToZero() {
		// The 5 s timeout turns an endless search into a failure instead of a hung run.
		SsinByteBuffer buf = new SsinByteBuffer(8);
		buf.append("xxxxx1".getBytes());
		buf.fetch(5);
		buf.append("ab".getBytes()); // 写指针正好回到 0
		assertEquals("1ab", new String(buf.fetchFirstStr("ab")));
	}

	@Test
	public void alljsonKeepsAttributes() {
		MyXMLParser p = new MyXMLParser("<S><E a=\"1\" b=\"2\"/></S>");
		assertEquals("{a:1,b:2}", p.getValue("E:alljson"));
		assertEquals("2", p.getValue("E:b"));
	}

	@Test
	public void fileSizeFraction() {
		assertEquals("1.5 K", MyConverter.fileSize(1536));
		// 1100 / 1024 ≈ 1.074, which is shown with two decimals as 1.07. Exactly 1024 is still
		// shown in B.
		assertEquals("1.07 K", MyConverter.fileSize(1100));
		assertEquals("2.5 M", MyConverter.fileSize(2621440));
		assertEquals("1024 B", MyConverter.fileSize(1024));
	}

	@Test
	public void validXmlArrayCutsAtEndTagBytes() throws Exception {
		byte[] all = "<r>中文</r>XY".getBytes();
		assertEquals("<r>中文</r>", new String(SsinXMLStrGnr.getValidXMLArray(all, "</r>")));
		assertNull(SsinXMLStrGnr.getValidXMLArray(all, "</x>"));
	}

	@Test
	public void randomNoHasExactlyNDigits() {
		for (int i = 0; i < 200; i++) {
			assertTrue(RandomNoGnr.generate(1).matches("[0-9]"));
		}
		assertTrue(RandomNoGnr.generate(12).matches("[0-9]{12}"));
	}
}
