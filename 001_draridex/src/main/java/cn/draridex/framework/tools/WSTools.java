/*
 * Keeps a process-wide registry of named parameters in a static concurrent map.
 * ConfUtil.getSysParamOnly reads it after JVM system properties and before the properties file.
 */
package cn.draridex.framework.tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * webservice工具：登记的初始化参数，ConfUtil.getSysParam*读取（JVM系统属性之后、sysconfig.properties之前）
 */
public class WSTools {

	/**
	 * ConcurrentHashMap rejects null values, hence the removal branch; a null name still throws
	 * NullPointerException.
	 */
	private static final Map<String, String> INIT_PARAMS = new ConcurrentHashMap<String, String>();

	/**
	 * 登记初始化参数，同名时覆盖；取值为null时移除
	 */
	public static void addInitParam(InitParam param) {
		if (param.getValue() == null) {
			INIT_PARAMS.remove(param.getName());
		} else {
			INIT_PARAMS.put(param.getName(), param.getValue());
		}
	}

	/**
	 * 取登记的初始化参数，未登记时为null
	 */
	public static String getInitParam(String name) {
		return INIT_PARAMS.get(name);
	}
}
