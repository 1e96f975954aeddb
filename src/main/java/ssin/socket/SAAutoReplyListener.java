/*
 * Callback that takes received bytes and returns the bytes to reply with.
 */
package ssin.socket;

public interface SAAutoReplyListener {
	
	public byte[] gnrAutoReplayData(byte[] fromData);

}
