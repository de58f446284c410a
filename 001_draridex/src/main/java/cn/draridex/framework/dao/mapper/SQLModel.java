/*
 * Wraps a single SQL string in a serializable bean so it can be passed around as one object.
 */
package cn.draridex.framework.dao.mapper;

import java.io.Serializable;

/**
 * 直接执行的SQL语句
 */
public class SQLModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sql;

	public SQLModel() {
	}

	public SQLModel(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
