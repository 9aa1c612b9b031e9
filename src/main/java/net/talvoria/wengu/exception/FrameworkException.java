package net.talvoria.wengu.exception;

/**
 * 一般系统异常
 *
 */
public class FrameworkException extends RuntimeException {
}
