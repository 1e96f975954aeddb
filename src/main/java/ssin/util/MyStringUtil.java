/*
 * Static helpers that split strings on delimiter characters, join string or byte arrays with a
 * separator, search and parse string arrays, and print them. Splitting uses StringTokenizer, so
 * every character of c acts as a delimiter and empty tokens are dropped. The join methods return
 * null, not an empty string, for null or empty input.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MyStringUtil {
	/**
	 * Returns null rather than an empty list when str has no tokens, e.g. "" or ",," with c ",".
	 */
	public static List getListFromString(String str, String c){
		List<String> list = null;
		StringTokenizer token = new StringTokenizer(str,c);
		int count = token.countTokens();
		if( count > 0 ){
			list = new ArrayList<String>();
		}else{
			return list;
		}
		while( token.hasMoreTokens() ){
			list.add(new String(token.nextToken()));
		}
		return list;
	}
	
	/**
	 * countTokens sizes the array before the loop; "1,2,3," with c "," gives three elements, since
	 * the trailing delimiter yields no empty token.
	 */
	public static String[] getArrayFromStrByChar(String str, String c){
		StringTokenizer token = new StringTokenizer(str,c);
		int count = token.countTokens();
		String[] array = null;
		if( count > 0 ){
			array = new String[count];
		}else{
			return array;
		}
		int i = 0;
		while( token.hasMoreTokens() ){
			array[i] = new String(token.nextToken());
			i++;
		}
		
		return array;
	}
	
	/**
	 * search str1 in str2.
	 */
	public static boolean isStr1ExistInStr2(String str1, String str2){
		int index = indexOfStr1InStr2(str1, str2);
		if( index != -1 ){
			return true;
		}
		return false;
	}
	
	/**
	 * search str1 in str2.
	 */
	public static int indexOfStr1InStr2(String str1, String str2){
		// Returns -1 when str1 does not occur in str2; an empty str1 gives 0.
		int index = str2.indexOf(str1);
		return index;
	}

	/**
	 * The separator goes only between elements: {"a","b"} with "-" gives "a-b"; a null element is
	 * appended as the text "null".
	 */
	public static String arrayToString( String[] array, String sign ){
		String str = null;
		if( array != null && array.length > 0 ){
			str = new String("");
		}else{
			return str;
		}
		
		for( int i=0; i<array.length; i++ ){
			str = str + array[i];
			if( i < array.length -1 ){
				str = str + sign;
			}
		}
		
		return str;
	}
	
	public static String byteArrayToString( byte[] array, String sign ){
		String str = null;
		if( array != null && array.length > 0 ){
			str = new String("");
		}else{
			return str;
		}
		
		for( int i=0; i<array.length; i++ ){
			str = str + String.valueOf(array[i]);
			if( i < array.length -1 ){
				str = str + sign;
			}
		}
		
		return str;
	}
	
	/**
	 * Each string must parse as a signed byte from -128 to 127, otherwise Byte.parseByte throws
	 * NumberFormatException.
	 */
	public static byte[] getByteArrayFromStrArray( String[] array ){
		if( array == null || array.length == 0 ){
			return null;
		}
		byte[] barray = new byte[array.length];
		for(int i=0;i<array.length;i++){
			barray[i] = Byte.parseByte(array[i]);
		}
		return barray;
	}
	
	/**
	 * str is the receiver of equals, so null entries in the array count as non-matching rather
	 * than throwing.
	 */
	public static boolean isInArray(String[] array, String str){
		for(int i=0;i<array.length;i++){
			if( str.equals(array[i]) ){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isInArrayIgnoreCase(String[] array, String str){
		for(int i=0;i<array.length;i++){
			if( str.equalsIgnoreCase(array[i]) ){
				return true;
			}
		}
		return false;
	}
	
	public static void showArray(String[] array){
		for(int i=0;i<array.length;i++){
			System.out.print(array[i]);
			if( i < array.length -1 ){
				System.out.print(",");
			}
		}
	}
	
	/**
	 * Unlike the String overload, the joined text goes to Log, not standard output.
	 */
	public static void showArray(byte[] array){
		String str = "";
		for(int i=0;i<array.length;i++){
			str = str + array[i];
			if( i < array.length -1 ){
				str = str + ",";
			}
		}
		Log.info(str,MyStringUtil.class);
	}
	
	/**
	 * Result holds all of arrayA followed by all of arrayB, each element copied into a new String.
	 */
	public static String[] mergeTwoArray(String[] arrayA, String[] arrayB){
		String[] array = new String[arrayA.length + arrayB.length];
		int index = 0;
		for(int i=0;i<arrayA.length;i++){
			array[index] = new String(arrayA[i]);
			index ++;
		}
		
		for(int i=0;i<arrayB.length;i++){
			array[index] = new String(arrayB[i]);
			index ++;
		}
		
		return array;
	}
	
	public static void main(String[] args){		
		String[] array = getArrayFromStrByChar("1,2,3,", ",");
		showArray(array);
	}
	
	
}
