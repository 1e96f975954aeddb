/*
 * Static helpers for text re-encoding, BigDecimal-based rounding and division, radix and BCD
 * conversions, little-endian packing of integers into byte arrays, byte-array slicing and
 * printing, and human-readable file sizes. Most methods stand alone. The byte-array methods build
 * on b2i, multiply, longToByteArray and fromDigitalToHex. There is no shared state, and no method
 * depends on another being called first.
 */
package ssin.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import org.apache.commons.beanutils.ConvertUtils;

public class MyConverter {
	public static String toNative2ASCII(String needChange) {
		StringBuffer sb = new StringBuffer(1000);
		sb.setLength(0);
		for (int i = 0; i < needChange.length(); i++) {
			char ch = needChange.charAt(i);
			if (ch > 255) {
				sb.append("\\u");

				int k = (ch >>> 8);
				String hexK = Integer.toHexString(k);
				if (hexK.length() == 1)
					sb.append("0");
				sb.append(hexK);

				k = ch & 0xFF;
				hexK = Integer.toHexString(k);
				if (hexK.length() == 1)
					sb.append("0");

				sb.append(hexK);
			} else {
				sb.append(ch);
			}
		}
		return new String(sb);
	}

	/**
	 * Returns the input unchanged; toGB2312 below does the same.
	 */
	public static String toISO88591(String str) {
		return str;
	}

	public static String toGB2312(String str) {
		return str;
	}

	/**
	 * Encodes the string as ISO-8859-1 bytes and decodes those bytes as GBK. An unsupported
	 * charset makes it return null.
	 */
	public static String toGBK(String str) {
		String temp = null;
		try {
			temp = new String(str.getBytes("ISO-8859-1"), "GBK");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			temp = null;
		}
		return temp;
	}

	public static String toUTF8(String str) {
		String temp = null;
		try {
			temp = new String(str.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			temp = null;
		}
		return temp;
	}

	//提供精确的小数位四舍五入处理。
	public static double round(double v, int scale) {
		if (scale < 0) {
			scale = 0;
		} 
		// Going through Double.toString rounds the printed decimal, not the binary value. For
		// example, round(2.675, 2) starts from "2.675" and gives 2.68. Dividing by one at the
		// given scale with HALF_UP does the rounding.
		BigDecimal b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	//提供精确的除法运算,当发生除不尽的情况时,由scale参数指 定精度，以后的数字四舍五入
	public static double divide(double dividend, double divisor, int scale) {
		// A zero divisor returns 0 instead of throwing. Otherwise, for example, divide(1, 3, 2)
		// gives 0.33.
		if (divisor == 0.0) {
			return 0;
		}
		if (scale < 0) {
			scale = 0;
		} 
		BigDecimal b1 = new BigDecimal(Double.toString(dividend));
		BigDecimal b2 = new BigDecimal(Double.toString(divisor));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Any conversion exception is printed and turned into null, so callers must check for null.
	 */
	public static Object convertStrToOtherType(String inputstr, Class cls) {
		Object out = null;

		try {
			out = ConvertUtils.convert(inputstr, cls);
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * Single-digit results get a leading zero, so each byte prints as two digits: 10 gives "0a".
	 * Negative values give the 16-digit two's-complement form.
	 */
	public static String fromDigitalToHex(long digital) {
		String result = Long.toHexString(digital);

		if (result.length() == 1) {
			result = "0" + result;
		}

		return result;
	}

	public static String fromDigitalToOctal(long digital) {
		return Long.toOctalString(digital);
	}

	public static String fromDigitalToBinary(long digital) {
		return Long.toBinaryString(digital);
	}

	public static String fromDigitalToBinaryLen8(long digital) {
		String binaryOrig = Long.toBinaryString(digital);
		return binaryStrToLen8(binaryOrig);
	}
	
	/**
	 * Left-pads with zeros to eight characters, and longer strings come back unchanged. For
	 * example, 5 gives "101", which becomes "00000101".
	 */
	public static String binaryStrToLen8(String binaryOrig) {
		if (binaryOrig.length() < 8) {
			String result = binaryOrig;
			int padCount = 8 - binaryOrig.length();

			for (int j = 0; j < padCount; j++) {
				result = "0" + result;
			}

			return result;
		} else {
			return binaryOrig;
		}
	}

	public static long fromBinaryToDigital(String binary) {
		return Long.parseLong(binary, 2);
	}

	public static long fromOctalToDigital(String octal) {
		return Long.parseLong(octal, 8);
	}

	public static long fromHexToDigital(String hex) {
		return Long.parseLong(hex, 16);
	}

	/**
	 * Every bit above the low nibble is read as tens and the low nibble as units: 0x45 (69) gives
	 * 4*10+5 = 45.
	 */
	public static int BCD2Bin(int numBCD) {
		int numBin = 0;
		int value = 0;
		value = numBCD >> 4;
		numBin = value * 10;
		value = numBCD;
		value = value & 0x0f;
		numBin = numBin + value;

		return numBin;
	}

	/**
	 * Inputs above 99 give 0. Otherwise tens go to the high nibble: 45 gives 4*16+5 = 69, which is
	 * 0x45.
	 */
	public static int Bin2BCD(int numBin) {
		int numBCD = 0;

		if (numBin > 99) {
			return 0;
		}

		numBCD = numBin / 10;
		numBCD = numBCD * 16;
		numBCD = numBin - (numBin / 10) * 10 + numBCD;

		return numBCD;
	}

	/**
	 * Computes init * base^times by repeated multiplication; if times is zero or negative, init
	 * comes back unchanged.
	 */
	public static long multiply(long init, long base, int times) {
		long result = init;

		for (int i = 0; i < times; i++) {
			result = result * base;
		}

		return result;
	}

	/**
	 * Returns bit pos of data as 0 or 1: data 6 (binary 110) with pos 1 gives 1.
	 */
	public static long movePos(long data, int pos) {
		long tmp = 0;
		tmp = data >> pos;
		tmp = tmp & 1;
		return tmp;
	}

	/**
	 * Packs the low four bytes little-endian, least significant first: 0x01020304 gives {4,3,2,1}.
	 * getArrayFromInt below packs the low two bytes the same way.
	 */
	public static byte[] getArrayFromLong(long l) {
		byte[] ab;

		ab = new byte[4];

		ab[0] = longToByteArray(l, 0);
		ab[1] = longToByteArray(l, 1);
		ab[2] = longToByteArray(l, 2);
		ab[3] = longToByteArray(l, 3);

		return ab;
	}

	public static byte[] getArrayFromInt(int numLengthCount) {
		byte[] ab;

		ab = new byte[2];

		ab[0] = longToByteArray(numLengthCount, 0);
		ab[1] = longToByteArray(numLengthCount, 1);

		return ab;
	}

	public static String showByteArray(byte[] abinput) {
		String temp = "";

		if (abinput != null) {
			for (int i = 0; i < abinput.length; i++) {
				temp = temp + abinput[i];

				if (i < abinput.length - 1) {
					temp = temp + ",";
				}
			}

			return temp;
		} else {
			return temp;
		}
	}

	/**
	 * Prints each byte as unsigned two-digit hex, separated by commas: -106 becomes 150, printed
	 * "96". showByteArray16_2 does the same without separators.
	 */
	public static String showByteArray16(byte[] abinput) {
		String temp = "";

		if (abinput != null) {
			for (int i = 0; i < abinput.length; i++) {
				temp = temp + fromDigitalToHex(b2i(abinput[i]));

				if (i < abinput.length - 1) {
					temp = temp + ",";
				}
			}

			return temp;
		} else {
			return temp;
		}
	}

	public static String showByteArray16_2(byte[] abinput) {
		String temp = "";

		if (abinput != null) {
			for (int i = 0; i < abinput.length; i++) {
				temp = temp + fromDigitalToHex(b2i(abinput[i]));
			}

			return temp;
		} else {
			return temp;
		}
	}

	/**
	 * Shifts byte number ndx (0 = least significant) down and masks it. Values above 127 turn
	 * negative in the byte cast.
	 */
	public static byte longToByteArray(long l, int ndx) {
		long mask = 255;
		long tmp = l >> (ndx * 8);
		tmp = tmp & mask;

		return ((byte) tmp);
	}

	/**
	 * Reads the array little-endian and unsigned, weighting byte i by 256^i, so {4,3,2,1} gives
	 * 0x01020304.
	 */
	public static long byteArrayToLong(byte[] abinput) {
		long temp = 0;

		for (int i = abinput.length - 1; i >= 0; i--) {
			temp = temp + multiply(b2i(abinput[i]), 256, i);
		}

		return temp;
	}

	public static int byteArrayToInt(byte[] abinput) {
		int temp = 0;
		int negtivetmp = 0;

		for (int i = abinput.length - 1; i >= 0; i--) {
			temp = temp + (int) multiply(b2i(abinput[i]), 256, i);
		}
		//负数转换
		if (temp > 32767) {
			negtivetmp = 65536;
			temp = temp - negtivetmp;
		}
		return temp;
	}

	/**
	 * Maps a signed byte to 0..255, for example -106 to 150.
	 */
	public static int b2i(byte b) {
		if (b >= 0) {
			return b;
		} else {
			return b + 256;
		}
	}

	/**
	 * endPos is inclusive. Both bounds are clamped to the array: with length 10, start 2 and end
	 * 20, the end becomes 9 and 8 bytes are copied.
	 */
	public static byte[] gnrNewArray(byte[] inputArray, int startPos, int endPos) {
		if ((inputArray == null) || (inputArray.length == 0)) {
			return null;
		}

		int startPos2 = startPos;
		int endPos2 = endPos;

		if (startPos < 0) {
			startPos2 = 0;
		}

		if (endPos > (inputArray.length - 1)) {
			endPos2 = inputArray.length - 1;
		}

		int newArrayLength = (endPos2 - startPos2) + 1;

		byte[] newArray = new byte[newArrayLength];

		for (int i = 0; i < newArrayLength; i++) {
			newArray[i] = inputArray[i + startPos2];
		}

		return newArray;
	}

	/**
	 * Copies length bytes starting at startPos; the result always has exactly length entries, and
	 * those past the end of the input stay 0. Null or empty input gives null.
	 */
	public static byte[] gnrNewArray2(byte[] inputArray, int startPos, int length) {
		if ((inputArray == null) || (inputArray.length == 0)) {
			return null;
		}

		int startPos2 = startPos;
		int endPos2 = startPos + length - 1;

		// endPos2 is already computed from the unclamped start. For example, start -2 and length 5
		// copy input bytes 0..2 into slots 0..2, and slots 3..4 stay zero.
		if (startPos < 0) {
			startPos2 = 0;
		}

		if (endPos2 > (inputArray.length - 1)) {
			endPos2 = inputArray.length - 1;
		}

		byte[] newArray = new byte[length];

		for (int i = 0; i + startPos2 <= endPos2; i++) {
			newArray[i] = inputArray[i + startPos2];
		}

		return newArray;
	}

	/**
	 * Copies array1 first, then array2 after it.
	 */
	public static byte[] mergeArraysToOne(byte[] array1, byte[] array2) {
		byte[] newone = new byte[array1.length + array2.length];
		int position = 0;

		for (int i = 0; i < array1.length; i++) {
			newone[position] = array1[i];
			position++;
		}

		for (int i = 0; i < array2.length; i++) {
			newone[position] = array2[i];
			position++;
		}

		return newone;
	}

	/**
	 * Parse failures return -1, so the input "-1" cannot be told apart from a failure.
	 */
	public static int ssinParseInt(String s) {
		int result = 0;

		try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
			result = -1;
		}

		return result;
	}

	// 余数化为两位小数，末位的0不写：512/1024 为 "5"，76/1024 为 "07"
	private static String fraction(long remainder, long unit) {
		// Integer division truncates, so 1023/1024 gives 99, not 100.
		long f = remainder * 100 / unit;
		String str = (f < 10 ? "0" : "") + f;
		return str.endsWith("0") ? str.substring(0, 1) : str;
	}

	/**
	 * Thresholds are strict, so exactly 1024 gives "1024 B". For example, 1536 is 1 whole unit
	 * with remainder 512 and gives "1.5 K".
	 */
	public static String fileSize(long filelen) {
		long c1 = 1024L * 1024 * 1024;
		long c2 = 1024L * 1024;
		long c3 = 1024;
		String daxiao = "";

		if (filelen > c1) {
			daxiao = fraction(filelen % c1, c1);
			daxiao = filelen / c1 + "." + daxiao + " G";
		} else if (filelen > c2) {
			daxiao = fraction(filelen % c2, c2);
			daxiao = filelen / c2 + "." + daxiao + " M";
		} else if (filelen > c3) {
			daxiao = fraction(filelen % c3, c3);
			daxiao = filelen / c3 + "." + daxiao + " K";
		} else {
			daxiao = filelen + " B";
		}
		return daxiao;
	}
	
	public static void main(String[] args) {
		// Prints "00010203040506070896".
		System.out.println(showByteArray16_2(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, -106 }));
	}

}
