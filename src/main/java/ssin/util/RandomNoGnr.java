package ssin.util;

import java.security.SecureRandom;

/**根据指定的位数，生成随机数字串
 * return String random no.
 * */
public class RandomNoGnr{
	
	/**
	 * ws位数字串，可以以0开头：ws=3 给出 000 到 999 之间的一个。
	 */
	public static String generate(int ws){
		SecureRandom random = new SecureRandom();
		StringBuilder str = new StringBuilder();
		for(int i=0; i<ws; i++){
			str.append(random.nextInt(10));
		}
		return str.toString();
	}
	
}
