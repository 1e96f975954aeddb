/*
 * Exposes the JRE bin directory, joined from java.home with a backslash.
 */
package ssin.jna;

public class WindowsApi {

	// JRE的bin目录。
	public static final String JRE_BIN_DIR = System.getProperty("java.home")
			+ "\\bin";

	public WindowsApi() {
	}

	public static void main(String[] args) {
	}

}
