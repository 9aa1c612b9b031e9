/*
 * Prints messages to standard output only while the static isdebug flag is set.
 */
package net.talvoria.wengu.utils;

/**
 * debug信息显示控制类
 * 
 */
public class DebugUtils {

    public static boolean isdebug = false;

    public static void println(String mess) {
        if (isdebug) System.out.println(mess);
    }

}
