package net.talvoria.wengu.exception;

/**
 * 操作已经断开连接
 *
 */
public class DisconnectException extends FrameworkException {
}
