/*
 * Unchecked exception whose message may be a key into appmsg.properties, which is loaded once into
 * MESSAGES when the class initializes. All constructors funnel into one that formats the text and
 * records the key as code only when the key is found. wrapThrowMsg turns any throwable into a
 * failure flag paired with a display message.
 */
package cn.draridex.framework.comm.exception;

import cn.draridex.framework.comm.dto.ws.IBaseDTO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * 系统异常（非受检）<br/>
 * 消息可以是消息编码（如EFW0116），编码的文字取自appmsg.properties；消息中的{0}、{1}由参数填充
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** 消息编码对应的文字 */
	private static final Properties MESSAGES = new Properties();

	static {
		// If the resource is missing, getResourceAsStream returns null and the reader constructor
		// throws. The catch swallows this, so MESSAGES stays empty and messages show as given.
		Reader reader = null;
		try {
			reader = new InputStreamReader(AppException.class.getResourceAsStream("/appmsg.properties"), "UTF-8");
			MESSAGES.load(reader);
		} catch (Exception e) {
			// 没有消息文件时直接显示编码
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 消息编码，非编码消息时为空 */
	private String code;

	public AppException(String msg) {
		// The cast selects the (String, Throwable) constructor instead of the varargs one.
		this(msg, (Throwable) null);
	}

	public AppException(String msg, Throwable cause) {
		// Passes a null array, not an array holding one null, so format returns the text without
		// formatting.
		this(msg, cause, (Object[]) null);
	}

	public AppException(String msg, Object... args) {
		this(msg, null, args);
	}

	public AppException(String msg, Throwable cause, Object... args) {
		super(format(msg, args), cause);
		// code stays null when msg is not a key, so getCode tells coded messages from free text.
		if (msg != null && MESSAGES.containsKey(msg)) {
			this.code = msg;
		}
	}

	public String getCode() {
		return code;
	}

	/**
	 * 取消息编码的文字，并以参数填充{0}、{1}……
	 */
	private static String format(String msg, Object[] args) {
		String text = msg == null ? null : MESSAGES.getProperty(msg, msg);
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		// Quotes are doubled so MessageFormat keeps them literal: "it's {0}" with arg "x" gives
		// "it's x". Without this, the quote would start a quoted section and {0} would not be
		// filled.
		return MessageFormat.format(text.replace("'", "''"), args);
	}

	/**
	 * 将异常转为前台提示：[FHZ, MSG]。取异常链中最内层AppException的消息，没有时取异常本身的消息
	 */
	public static String[] wrapThrowMsg(Throwable e) {
		String msg = null;
		// Walks the cause chain, stopping at a self-cause. Later matches overwrite earlier ones,
		// so the innermost AppException with a message wins: AppException("A") caused by
		// AppException("B") gives "B".
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof AppException && t.getMessage() != null) {
				msg = t.getMessage();
			}
		}
		if (msg == null) {
			// Falls back to the localized message, then to the class name; a null throwable gives
			// "".
			msg = e == null ? "" : (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getName());
		}
		return new String[] { IBaseDTO.FHZ_FAILURE, msg };
	}
}
