/*
 * Holder of four strings for a web service call: URI, namespace, operation and bean name.
 * Environment fills them from the GTGLT_WS_* settings, with empty strings when a setting is unset.
 */
package cn.draridex.framework.comm.param;

/**
 * webservice调用参数
 */
public class WebServiceParam {
	private String uri;
	private String namespace;
	private String operation;
	private String beanname;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getBeanname() {
		return beanname;
	}

	public void setBeanname(String beanname) {
		this.beanname = beanname;
	}
}
