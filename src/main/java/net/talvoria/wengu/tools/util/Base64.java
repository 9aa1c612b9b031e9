/*
 * Thin wrapper that returns Base64 output as bytes, with or without line breaks.
 */
package net.talvoria.wengu.tools.util;

/**
 * Base64 as byte arrays, on android.util.Base64.
 */
public class Base64 {

	/**
	 * lineSep: break the output with CRLF every 76 characters; otherwise one line.
	 */
	public static byte[] encodeToByte(byte[] data, boolean lineSep) {
		return android.util.Base64.encode(data, lineSep ? android.util.Base64.CRLF : android.util.Base64.NO_WRAP);
	}
}
