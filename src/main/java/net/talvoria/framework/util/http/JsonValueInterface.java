/*
 * Contract for values that supply themselves as pre-escaped JSON bytes.
 */
package net.talvoria.framework.util.http;

public interface JsonValueInterface {

	byte[] getEscapedJsonValue();
}
