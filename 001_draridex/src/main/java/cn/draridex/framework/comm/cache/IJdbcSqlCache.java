/*
 * Contract for storing JdbcSql objects and looking them up by mapper statement ID.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.dao.JdbcSql;

/**
 * JdbcSql语句的缓存.
 */
public interface IJdbcSqlCache {

	public void put(final String mapperId,final JdbcSql jsql);
	
	public JdbcSql get(final String mapperId);
	
	public void initialize();
	
	public int size();
}
