/*
 * Unchecked exception carrying an integer code and a message; the superclass message is built as
 * "errcode:<code>,errormsg:<msg>", and the one-argument form uses an empty message.
 */
package net.talvoria.framework;

public class FrameworkException extends RuntimeException {

	private int code;
	private String msg;

	public FrameworkException(int code) {
		this(code, "");
	}

	public FrameworkException(int code, String msg) {
		super("errcode:" + code + ",errormsg:" + msg);
		this.code = code;
		this.msg = msg;
	}

	public FrameworkException(int code, String msg, Throwable t) {
		super("errcode:" + code + ",errormsg:" + msg, t);
		this.code = code;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public int getCode() {
		return code;
	}
}
