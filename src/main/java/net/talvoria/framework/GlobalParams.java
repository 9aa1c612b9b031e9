/*
 * Mutable static strings: the log tag used by SystemUtils and a dot-prefixed directory name.
 */
package net.talvoria.framework;

public final class GlobalParams {

	public static String TAG = "kpwh_tag";
	public static String CACHEDIR = ".kpwhwengu";

}
