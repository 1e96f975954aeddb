package ssin;

/*
 * 版本信息
 */
public class Version {
	/**
	 * Version label for the ssin package, held as a public static string.
	 */
	public static String _Version = "V3.1.09";
}
