/*
 * Response DTO built on BaseDTO. It adds a flag, a summary message and a lazily created list of
 * detail messages. It also stores discrete values in a nested map kept in the inherited datas
 * under IO_TMPDATAS. addMessage and addDiscretedData both create their containers on first use, so
 * fresh objects return null from the getters.
 */
package cn.draridex.framework.comm.dto.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 响应数据传输对象
 */
public class RespDTO extends BaseDTO implements IRespDTO {

	private static final long serialVersionUID = 1L;

	private String flag;

	private String message;

	private List<Message> messages;

	/**
	 * 详细消息
	 */
	public static class Message implements Serializable {

		private static final long serialVersionUID = 1L;

		private String msg;

		public Message(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}
	}

	@Override
	public String getFlag() {
		return flag;
	}

	@Override
	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public List<Message> getMessages() {
		return messages;
	}

	@Override
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	@Override
	public void addMessage(Message message) {
		if (messages == null) {
			// Created on first add; until then getMessages returns null.
			messages = new ArrayList<Message>(2);
		}
		messages.add(message);
	}

	/**
	 * 放入datas["@tmpGtDatas"]，ReqDTO.getDiscretedData从此处读取
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addDiscretedData(String key, Object value) {
		// datas is inherited from BaseDTO and may not exist yet.
		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		// Assumes any value already under IO_TMPDATAS is a Map; the nested map is created and
		// stored on first use.
		Map<String, Object> discreted = (Map<String, Object>) datas.get(IO_TMPDATAS);
		if (discreted == null) {
			discreted = new HashMap<String, Object>(3);
			datas.put(IO_TMPDATAS, discreted);
		}
		// A repeated key replaces the earlier value.
		discreted.put(key, value);
	}
}
