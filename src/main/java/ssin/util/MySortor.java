/*
 * Sorts a list or an object array in place by the long value each element returns from a
 * no-argument method named by the caller, found by reflection. Both sort methods wrap the same
 * comparison around getLongByMethod. The comparison takes the sign of the difference and negates
 * it when aord is false, which gives descending order.
 */
package ssin.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MySortor {	
	/**
	 * getDeclaredMethod finds only methods declared on the element's own class, not inherited
	 * ones, and the result is cast to Long; any failure prints the stack trace and scores the
	 * element as -1.
	 */
	private static long getLongByMethod(Object obj, String method){
		long val = -1;
		try{
			Method mtd = obj.getClass().getDeclaredMethod(method, null);
			val = (Long)mtd.invoke(obj, null);
		}catch(Exception e){
			e.printStackTrace();
			val = -1;
		}
		return val;
	}
	
	public static void sort(List list, final String method, final boolean aord){
		Collections.sort(list, new Comparator(){
			public int compare(Object o1, Object o2){
				// For values 5 and 3, sub is 2 and signum gives 1, so with aord true o1 sorts
				// after o2; with aord false the result is -1 and o1 comes first.
				long sub = getLongByMethod(o1,method) - getLongByMethod(o2,method);
				if( aord ){
					return Long.signum(sub);
				}else{
					return 0 - Long.signum(sub);
				}
			}
		});
	}
	
	public static void sort(Object[] obj, final String method, final boolean aord){
		Arrays.sort(obj, new Comparator(){
			public int compare(Object o1, Object o2){
				long sub = getLongByMethod(o1,method) - getLongByMethod(o2,method);
				if( aord ){
					return Long.signum(sub);
				}else{
					return 0 - Long.signum(sub);
				}
			}
		});
	}
	
	public static void main(String[] args){
		File dir = new File("E:/tools");
		File[] fs = dir.listFiles();
		MySortor.sort(fs, "length", false);
		for(File f : fs){
			System.out.println(f.getName() + " , " + MyConverter.fileSize(f.length()));
		}
	}

}
