/*
 * Result of a data service call: a status code, a message, a row count and the rows as column-name
 * maps. Every field starts null and is filled by its setter.
 */
package cn.draridex.framework.comm.dto.ws;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 数据服务的返回结果：code为"1"时成功
 */
public class ResultDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String message;

	/**
	 * Set independently of result, so it need not equal the number of rows in the list.
	 */
	private Integer count;

	private List<Map<String, Object>> result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<Map<String, Object>> getResult() {
		return result;
	}

	public void setResult(List<Map<String, Object>> result) {
		this.result = result;
	}
}
