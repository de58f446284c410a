/*
 * Dictionary message used in both directions. A request sets oper and a param map whose where
 * entry getWhere flattens to comma-separated codes. A response accumulates {code, name} maps
 * through addItems. Only name is fixed at construction; all other fields start null.
 */
package cn.draridex.framework.comm.dto.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 字典对象：请求时带操作符和参数（参数where为以逗号分隔的代码），响应时带字典项[{code, name}]
 */
public class Dict implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String oper;

	private Map<String, Object> param;

	private List<Map<String, String>> items;

	public Dict(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	public List<Map<String, String>> getItems() {
		// Stays null until addItems has been called with a non-null list.
		return items;
	}

	public void addItems(List<Map<String, String>> items) {
		if (items == null) {
			return;
		}
		if (this.items == null) {
			// The list is created lazily on the first non-null add, sized to that batch.
			this.items = new ArrayList<Map<String, String>>(items.size());
		}
		// Appends rather than replaces, and duplicates are kept.
		this.items.addAll(items);
	}

	/**
	 * 参数where：以逗号分隔的代码，也可为代码列表
	 */
	public String getWhere() {
		// A null param map yields null, the same as a missing where.
		Object where = param == null ? null : param.get("where");
		if (where instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object code : (Collection<?>) where) {
				// The list ["01","02"] gives "01,02"; a null element is written as "null", and an
				// empty collection gives "".
				sb.append(sb.length() > 0 ? "," : "").append(code);
			}
			return sb.toString();
		}
		// Any other value goes through String.valueOf, so Integer 5 gives "5".
		return where == null ? null : String.valueOf(where);
	}
}
