/*
 * Declares an empty class with no state or behaviour.
 */
package net.talvoria.framework;

public class HttpSession {

}
