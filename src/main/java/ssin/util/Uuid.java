/*
 * Returns a random UUID as 32 hex characters with its hyphens removed.
 */
package ssin.util;

import java.util.UUID;

public class Uuid {

	public static String gnr() {
		String rand = UUID.randomUUID().toString();
		String[] array = rand.split("-");
		String str = "";
		for (int i = 0; i < array.length; i++) {
			str = str + array[i];
		}
		return str;
	}

}
