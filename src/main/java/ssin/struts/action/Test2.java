/*
 * Stub handlers that return null. fn2 takes byte, short, int, long, String, float, double,
 * String[], SsinRecord and SsinRecord[] parameters.
 */
package ssin.struts.action;

import ssin.dbcfg.SsinRecord;
import ssin.struts.ActionSupport2;

public class Test2 extends ActionSupport2 {

	public String fn1() {
		return null;
	}

	public String[] fn2(byte byteValue, short shortValue, int intValue, long longValue, String stringValue,
			float floatValue, double doubleValue, String[] stringArray, SsinRecord ssinRecord,
			SsinRecord[] ssinRecordArray) {

		return null;
	}

}
