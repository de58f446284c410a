/*
 * Unchecked AppException for data errors. Each constructor passes straight to the matching
 * AppException constructor, so message codes and {0} placeholders behave the same.
 */
package cn.draridex.framework.comm.exception;

/**
 * 数据异常
 */
public class AppDataException extends AppException {

	private static final long serialVersionUID = 1L;

	public AppDataException(String msg) {
		super(msg);
	}

	public AppDataException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public AppDataException(String msg, Object... args) {
		super(msg, args);
	}

	public AppDataException(String msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
