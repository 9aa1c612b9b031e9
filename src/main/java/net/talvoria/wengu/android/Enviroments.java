/*
 * Holds one app-wide constant, BASE_URL, read statically without creating an instance.
 */
package net.talvoria.wengu.android;

public class Enviroments {

	public static final String BASE_URL = "";

}
