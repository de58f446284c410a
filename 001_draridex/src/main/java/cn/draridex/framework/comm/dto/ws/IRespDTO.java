package cn.draridex.framework.comm.dto.ws;

import java.util.List;

/**
 * RespDTO：请求返回数据对象 <br/>
 * 
 */
public interface IRespDTO extends IBaseDTO {

	/** 操作标识FLAG */
	public String getFlag();

	/** 操作标识FLAG */
	public void setFlag(String flag);

	/** 消息MESSAGE */
	public String getMessage();

	/** 消息MESSAGE */
	public void setMessage(String message);

	/** 消息标识MESSAGES */
	public List<RespDTO.Message> getMessages();

	/** 消息标识MESSAGES */
	public void setMessages(List<RespDTO.Message> messages);

	/** 消息标识MESSAGES */
	public void addMessage(RespDTO.Message message);

	/**
	 * 向前台直接传递非GT格式数据
	 * 
	 * @param key
	 * @param value
	 */
	public void addDiscretedData(String key, Object value);
}
