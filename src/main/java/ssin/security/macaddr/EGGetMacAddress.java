/*
 * Loads the native EGMAC library from the running JRE's bin directory through JNA and exposes its
 * EG_GetMacAddress function; main prints the string it returns.
 */
package ssin.security.macaddr;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * 使用JNA来访问 EGMAC 动态库接口
 *
 */
public class EGGetMacAddress {

	public final static String JRE_BIN_DIR;

	  static {
		    String JAVA_HOME = System.getProperty("java.home");
		    JRE_BIN_DIR =  JAVA_HOME + "\\bin";
	  }
	  
	public static interface CLIB_EGGetMacAddress extends Library {
		
		/**
		 * Loaded when the interface is first initialized, which getDllLib triggers; the path is
		 * built with backslash separators.
		 */
		public static CLIB_EGGetMacAddress INSTANCE = (CLIB_EGGetMacAddress) Native.loadLibrary(JRE_BIN_DIR+"\\"+"EGMAC",
				CLIB_EGGetMacAddress.class);
		
		public String EG_GetMacAddress();
		
	}
	
	public static CLIB_EGGetMacAddress getDllLib(){
		return CLIB_EGGetMacAddress.INSTANCE;
	}
	
	public static void main(String[] args) {
		
		String mac = getDllLib().EG_GetMacAddress();
		System.out.println(mac);
		
	}

}
