/*
 * An immutable name/value pair for WSTools.addInitParam, where a null value removes the name
 * instead of storing it.
 */
package cn.draridex.framework.tools;

/**
 * webservice初始化参数：名称及取值（如JK_WS_PROCESSOR_业务类别），由应用在代码中登记
 */
public class InitParam {

	private String name;

	private String value;

	public InitParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
