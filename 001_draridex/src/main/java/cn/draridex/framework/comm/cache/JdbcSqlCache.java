/*
 * A lazily created singleton that stores JdbcSql objects in a ConcurrentHashMap keyed by mapper
 * ID. Creating it needs the Spring bean commDAO, whose MyBatis configuration supplies the
 * statement count used to size the map.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.dao.JdbcSql;
import cn.draridex.framework.dao.JdbcUtils;
import cn.draridex.framework.util.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.mapping.MappedStatement;

/**
 * Jdbc sql缓存<br/>
 * 使用ConcurrentHashMap作为默认缓存容器.
 */
class JdbcSqlCache implements IJdbcSqlCache {

	private static class SingletonHolder {  
		private static final JdbcSqlCache INSTANCE = new JdbcSqlCache();  
	}  
	
	private ConcurrentHashMap<String,JdbcSql> cache = null;
	
	public static JdbcSqlCache getInstance() {  
		return SingletonHolder.INSTANCE;  
	}  

	private JdbcSqlCache() {
	    CommDAO dao = Util.getBean("commDAO");
	    Map<String,MappedStatement> mappedStatements = JdbcUtils.getMappedStatementsMap(dao.getSqlSessionFactory().getConfiguration());
	    // For example, 150 mapped statements give an initial capacity of 300.
	    cache = new ConcurrentHashMap<String,JdbcSql>(mappedStatements.size()*2);
	}
	
	@Override
	public void put(String mapperId, JdbcSql value) {
		// putIfAbsent keeps the first value stored for an ID; later puts for the same ID have no
		// effect.
		cache.putIfAbsent(mapperId, value);
	}

	@Override
	public JdbcSql get(String mapperId) {
		return cache.get(mapperId);
    }

	@Override
	public void initialize() {
	}

	@Override
	public int size() {
		return null == cache ? 0 : cache.size();
	}
}
