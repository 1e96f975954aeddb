package ssin.axis2;

import static org.junit.Assert.*;
import static ssin.TestSupport.freePort;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssin.axis.AxisCall;
import ssin.axis2.client.ReqCallBack;
import ssin.axis2.client.ReqXMLVo;
import ssin.axis2.client.SsinXMLInOutClent;
import stubs.axis2.SsinXMLInOutServiceStandIn;

/** 对 stubs 中的替身服务 */
public class WebServiceClientTest {

	static SimpleHTTPServer server;
	static String url;


	@BeforeClass
	public static void startService() throws Exception {
		int port = freePort();
		server = SsinXMLInOutServiceStandIn.start(port, "target/axis2-repo");
		url = "http://localhost:" + port + "/axis2/services/SsinXMLInOutService";
	}

	@AfterClass
	public static void stopService() {
		server.stop();
	}

	static class Replies implements ReqCallBack {
		BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		public void onComplete(String rspXML) { got.add(rspXML); }
		String next() throws Exception { return got.poll(20, TimeUnit.SECONDS); }
	}

	static class Login extends ReqXMLVo {
		public String toXML() { return "<Req><User>张三</User></Req>"; }
	}

	@Test
	public void axisRpcCall() {
		Object r = new AxisCall(url, "http://service.axis2.ssin").call("transXML", new Object[] { "<root>a1</root>" });
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"0\"><Received>&lt;root&gt;a1&lt;/root&gt;</Received></Rsp>", r);
	}

	@Test
	public void threeModes() throws Exception {
		SsinXMLInOutClent c = new SsinXMLInOutClent(url);
		Replies replies = new Replies();
		c.setTransMode(SsinXMLInOutClent.TransMode_invokeBlocking);
		c.request("<m>1</m>", replies);
		assertTrue(replies.got.poll().contains("&lt;m&gt;1&lt;/m&gt;"));
		c.setTransMode(SsinXMLInOutClent.TransMode_invokeNonBlocking);
		c.request(new Login(), replies);
		assertTrue(replies.next().contains("&lt;User&gt;张三&lt;/User&gt;"));

		SsinXMLInOutClent c3 = new SsinXMLInOutClent(url);
		c3.setTransMode(SsinXMLInOutClent.TransMode_invokeNonBlocking_double);
		c3.setModulesRepositoryPath("target/axis2-repo");
		c3.request("<m>3</m>", replies);
		assertTrue(replies.next().contains("&lt;m&gt;3&lt;/m&gt;"));
	}

	@Test
	public void nobodyListening() throws Exception {
		SsinXMLInOutClent c = new SsinXMLInOutClent("http://localhost:" + freePort() + "/axis2/services/SsinXMLInOutService");
		c.setTransMode(SsinXMLInOutClent.TransMode_invokeNonBlocking);
		Replies replies = new Replies();
		c.request("<m/>", replies);
		assertTrue(replies.next().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"1\">"));
		// 堵塞式也从回调拿到错误
		c.setTransMode(SsinXMLInOutClent.TransMode_invokeBlocking);
		c.request("<m/>", replies);
		assertTrue(replies.got.poll().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"1\">"));
		// 独立监听的客户端建不起来时也从回调拿到错误
		c.setTransMode(SsinXMLInOutClent.TransMode_invokeNonBlocking_double);
		c.setModulesRepositoryPath("target/no-such-repo");
		c.request("<m/>", replies);
		assertTrue(replies.got.poll().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"1\">"));
	}
}
