/*
 * Receives each progress line that MyFtpClient broadcasts during a transfer.
 */
package ssin.util;

public interface MyFtpListener {
	
	public void showProcessInfo(String proinfo);
	
}
