/*
 * Single-record message: a name plus a lazily created field map. getParam returns null both when
 * the map was never created and when the key is missing.
 */
package cn.draridex.framework.comm.dto.ws;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 单记录数据对象：名称及参数（字段）集合
 */
public class GtData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Map<String, Object> params;

	public GtData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public Object getParam(String pname) {
		return params == null ? null : params.get(pname);
	}

	public void addParam(String pname, Object pvalue) {
		if (params == null) {
			// Created on first add with a small capacity, since a record usually carries only a
			// few fields.
			params = new HashMap<String, Object>(5);
		}
		params.put(pname, pvalue);
	}

	public void addParams(Map<String, Object> params) {
		if (params == null) {
			return;
		}
		if (this.params == null) {
			// Sized at twice the incoming count; putAll then lets incoming values replace existing
			// values for the same key.
			this.params = new HashMap<String, Object>(params.size() * 2);
		}
		this.params.putAll(params);
	}
}
