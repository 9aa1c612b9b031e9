package net.talvoria.wengu.exception;

/**
 * 用户尚未登录
 *
 */
public class NoLoginException extends FrameworkException {
}
