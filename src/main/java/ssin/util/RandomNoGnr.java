package ssin.util;

import java.security.SecureRandom;

/**根据指定的位数，生成随机数字串
 * return String random no.
 * */
public class RandomNoGnr{
	
	/**
	 * Leading zeros are not kept: ws=3 may give "7" as well as "735".
	 */
	public static String generate(int ws){
		int t = 1;
		for(int i=0; i<ws; i++){
			t = t *10;
		}
		double rn = new SecureRandom().nextDouble()*t;
		float f = Math.round((float)rn);
		String str = String.valueOf((int)f);
		return str;
	}
	
}
