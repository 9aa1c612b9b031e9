/*
 * Maps null to the empty string and returns any other input unchanged.
 */
package net.talvoria.framework.util;

public class StringUtils {

	public static String formatNullString(String s) {
		return s == null ? "" : s;
	}
}
