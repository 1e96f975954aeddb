/*
 * Answers every call alike: the received text, with &, < and > escaped, comes back inside an Rsp
 * document with Err 0, whatever the request asks for.
 */
package stubs.axis2;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOutAxisOperation;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.receivers.AbstractInOutMessageReceiver;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.SimpleHTTPServer;

import ssin.axis2.service.XMLOperateIntf;

/**
 * Stand-in for the web service SsinXMLInOutService, another program that the clients in ssin.axis and
 * ssin.axis2 call. It is served on loopback by Axis2's own HTTP server at
 * http://localhost:PORT/CONTEXT/services/SsinXMLInOutService, PORT from the setting -Dssin.ws.port (8080),
 * CONTEXT from -Dssin.ws.context (axis2).
 * With -Dssin.ws.repo=DIR (an Axis2 repository whose modules/ holds the addressing module) addressing is
 * engaged, for clients that take the answer on a separate listener.
 * Operations: transXML(String) -> String in namespace http://service.axis2.ssin (the RPC call of AxisCall),
 * and requestInOut, whose request and reply are the text of one element. The reply is an Rsp document
 * carrying what was received.
 */
public class SsinXMLInOutServiceStandIn implements XMLOperateIntf {

	public static final String SERVICE_NS = "http://service.axis2.ssin";

	public String handleXML(String inputXML) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"0\"><Received>"
				+ inputXML.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Received></Rsp>";
	}

	/** 两个操作：请求的第一个子元素（或元素本身）的文本进，回复文本出 */
	private class Receiver extends AbstractInOutMessageReceiver {
		public void invokeBusinessLogic(MessageContext in, MessageContext out) throws org.apache.axis2.AxisFault {
			OMElement req = in.getEnvelope().getBody().getFirstElement();
			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMElement rsp;
			if (req.getLocalName().equals("transXML")) {
				OMElement arg = req.getFirstElement();
				OMNamespace ns = fac.createOMNamespace(SERVICE_NS, "ns");
				rsp = fac.createOMElement("transXMLResponse", ns);
				OMElement ret = fac.createOMElement("return", null);
				ret.addAttribute("type", "xsd:string", fac.createOMNamespace("http://www.w3.org/2001/XMLSchema-instance", "xsi"));
				ret.declareNamespace("http://www.w3.org/2001/XMLSchema", "xsd");
				ret.setText(handleXML(arg == null ? "" : arg.getText()));
				rsp.addChild(ret);
			} else {
				rsp = fac.createOMElement("requestInOutResponse", req.getNamespace());
				rsp.setText(handleXML(req.getText()));
			}
			out.setEnvelope(OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope());
			out.getEnvelope().getBody().addChild(rsp);
		}
	}

	public static SimpleHTTPServer start(int port, String repo) throws Exception {
		ConfigurationContext ctx = ConfigurationContextFactory.createConfigurationContextFromFileSystem(repo, null);
		ctx.setContextRoot(System.getProperty("ssin.ws.context", "axis2"));
		AxisConfiguration conf = ctx.getAxisConfiguration();
		AxisService service = new AxisService("SsinXMLInOutService");
		Receiver receiver = new SsinXMLInOutServiceStandIn().new Receiver();
		for (String name : new String[] { "transXML", "requestInOut" }) {
			AxisOperation op = new InOutAxisOperation(new QName(name));
			op.setMessageReceiver(receiver);
			service.addOperation(op);
			service.mapActionToOperation("urn:" + name, op);
		}
		conf.addService(service);
		if (repo != null) {
			conf.engageModule("addressing");
		}
		SimpleHTTPServer server = new SimpleHTTPServer(ctx, port);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("ssin.ws.port", "8080"));
		start(port, System.getProperty("ssin.ws.repo"));
		System.out.println("SsinXMLInOutService stand-in at http://localhost:" + port + "/"
				+ System.getProperty("ssin.ws.context", "axis2") + "/services/SsinXMLInOutService");
	}
}
