/*
 * Holds one value bound to a dynamic dictionary condition: its placeholder index, column, match
 * type and raw value. getBindValue derives the string that is actually bound by adding % wildcards
 * according to the match type.
 */
package cn.draridex.framework.dao;

import java.io.Serializable;

/**
 * 条件中一个?占位符的取值：序号（从1开始）、列名、匹配方式（空为等于，LIKE/LEFTLIKE/RIGHTLIKE/ALLLIKE）、值
 */
public class DynDictWhereColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;

	private String column;

	private String type;

	private String value;

	public DynDictWhereColumn() {
	}

	public DynDictWhereColumn(int index, String column, String type, String value) {
		this.index = index;
		this.column = column;
		this.type = type;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 按匹配方式加上通配符后的绑定值：ALLLIKE为%值%，LEFTLIKE为%值，RIGHTLIKE为值%
	 */
	public String getBindValue() {
		// A null type becomes empty, and upper-casing makes the check case-insensitive, so allLike
		// is accepted. Plain LIKE and unknown types fall through to the raw value. For example,
		// value ab with RIGHTLIKE binds ab%.
		String t = type == null ? "" : type.toUpperCase();
		if ("ALLLIKE".equals(t)) {
			return "%" + value + "%";
		}
		if ("LEFTLIKE".equals(t)) {
			return "%" + value;
		}
		if ("RIGHTLIKE".equals(t)) {
			return value + "%";
		}
		return value;
	}
}
