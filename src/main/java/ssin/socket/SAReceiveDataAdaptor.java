/*
 * Implements every SAReceiveDataListener callback as a no-op, so a subclass overrides only the
 * events it handles.
 */
package ssin.socket;

public class SAReceiveDataAdaptor implements SAReceiveDataListener {

	@Override
	public void processReceivedData(byte[] data, String fromIp, int fromPort) {
		;
	}

	@Override
	public void processReceivedSAPkg(SAPkg pkg) {
		;
	}

	@Override
	public void whenTcpClientConnect(String ip, int port) {
		;
	}

	@Override
	public void whenTcpClientDisConnect(String ip, int port) {
		;
	}

}
