/*
 * Carries the current operator and one mutable map; every getter, setter, the JSON output and the
 * entity copy all work directly on that map.
 */
package cn.draridex.framework.comm.dto;

import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.util.JsonAdapter;
import cn.draridex.framework.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据传输对象：当前操作员及一个数据Map，所有取值赋值都作用在这个Map上
 */
public class DTO implements IDTO {

	private static final long serialVersionUID = 1L;

	private IOperator userInfo;

	/**
	 * Starts as an empty map. setData swaps in the caller's map itself, so the caller and this DTO
	 * share later changes.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();

	@Override
	public IOperator getUserInfo() {
		return userInfo;
	}

	@Override
	public void setUserInfo(IOperator userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public Map<String, Object> getData() {
		return data;
	}

	@Override
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public StringBuffer getJSONData() throws Exception {
		// Builds a new buffer on each call from JsonAdapter.toJson of the current map.
		return new StringBuffer(JsonAdapter.toJson(data));
	}

	/**
	 * 数据写入实体的同名属性（不区分大小写）
	 */
	@Override
	public void reflectEntity(Object entity) throws Exception {
		Util.map2bean(data, entity, true);
	}

	@Override
	public void setValue(String key, Object value) {
		data.put(key, value);
	}

	@Override
	public Object getValue(String key) {
		return data.get(key);
	}

	/**
	 * 多值参数取数组，单值时为只含该值的数组，无值时为null
	 */
	@Override
	public Object[] getValues(String key) {
		Object value = data.get(key);
		if (value == null) {
			return null;
		}
		// A String "a" becomes ["a"], and a String[] {"a","b"} is an Object[], so it is returned
		// as is. An int[] is not an Object[], so it is wrapped as a single element.
		return value instanceof Object[] ? (Object[]) value : new Object[] { value };
	}
}
