/*
 * Adds no state or behaviour to AppException: its four constructors forward message, cause and
 * extra arguments to super unchanged, so only the type differs.
 */
package cn.draridex.framework.comm.exception;

/**
 * 校验不通过的异常
 */
public class AppValidateException extends AppException {

	private static final long serialVersionUID = 1L;

	public AppValidateException(String msg) {
		super(msg);
	}

	public AppValidateException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * When the second argument is a Throwable, Java picks the (msg, cause) constructor above
	 * instead of this varargs one.
	 */
	public AppValidateException(String msg, Object... args) {
		super(msg, args);
	}

	public AppValidateException(String msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
