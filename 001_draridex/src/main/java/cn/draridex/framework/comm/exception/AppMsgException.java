/*
 * Each of the four constructors passes its message, cause and extra arguments straight to
 * AppException's constructor, adding no state or checks.
 */
package cn.draridex.framework.comm.exception;

/**
 * 提示类异常，消息直接显示给用户
 */
public class AppMsgException extends AppException {

	private static final long serialVersionUID = 1L;

	public AppMsgException(String msg) {
		super(msg);
	}

	public AppMsgException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * When the second argument is a Throwable, Java picks the (msg, cause) constructor above
	 * instead of this varargs one.
	 */
	public AppMsgException(String msg, Object... args) {
		super(msg, args);
	}

	public AppMsgException(String msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
