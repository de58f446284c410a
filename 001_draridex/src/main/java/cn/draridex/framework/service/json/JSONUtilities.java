/*
 * Parsing goes through one static ObjectMapper that uses CommDeserializer for every target of type
 * Object, so all callers share its setup. Any parse failure is rethrown as AppException.
 */
package cn.draridex.framework.service.json;

import cn.draridex.framework.comm.exception.AppException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.Version;

/**
 * JSON工具：生成见applet.JSONUtilities；解析时JSON数组为Object[]，对象为Map
 */
public class JSONUtilities extends cn.draridex.framework.applet.JSONUtilities {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// Registered once in the static block, before any parseJSON call can use the shared
		// mapper.
		SimpleModule module = new SimpleModule("CommDeserializer", new Version(1, 0, 0, null));
		module.addDeserializer(Object.class, new CommDeserializer());
		MAPPER.registerModule(module);
	}

	public JSONUtilities() {
		super();
	}

	/**
	 * @param dateStyle 日期输出方式：0为毫秒数，1为"yyyy-MM-dd HH:mm:ss"
	 */
	public JSONUtilities(int dateStyle) {
		super(dateStyle);
	}

	/**
	 * 解析JSON，数组为Object[]，对象为Map
	 */
	public static Object parseJSON(String json) {
		try {
			return MAPPER.readValue(json, Object.class);
		} catch (Exception e) {
			throw new AppException("传入数据格式有误!", e);
		}
	}
}
