/*
 * Builds a read-only map from every MyBatis mapped statement id to a JdbcSql converted by
 * JdbcUtils, once, when the singleton is first made. The SqlSessionFactory comes from the
 * "sqlSessionFactory" bean, so that bean must exist before getInstance is first called. After
 * that, get only reads the map and put always throws.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.dao.JdbcSql;
import cn.draridex.framework.dao.JdbcUtils;
import cn.draridex.framework.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JdbcSql缓存 
 * 所有Mapper语句缓存为HashMap<String, JdbcSql> cache;
 */
class UnmodifiableJdbcSqlCache implements IJdbcSqlCache {

	private Logger LOGGER = LoggerFactory.getLogger("UnmodifiableJdbcSqlCache.class");

	/**
	 * Static and filled only by initialize; get before initialization would meet a null map,
	 * though the constructor always initializes.
	 */
	private static HashMap<String, JdbcSql> cache = null;

	/**
	 * Guards initialize so repeated calls do not rebuild the map.
	 */
	private static boolean bIntialized = false;

	/**
	 * The holder class loads on the first getInstance call, and class loading makes the one-time
	 * construction thread-safe.
	 */
	private static class SingletonHolder {
		private static UnmodifiableJdbcSqlCache INSTANCE = new UnmodifiableJdbcSqlCache();
	}

	public static UnmodifiableJdbcSqlCache getInstance() {

		return SingletonHolder.INSTANCE;
	}

	private UnmodifiableJdbcSqlCache() {
		this.initialize();
	}

	public void initialize() {

		if (!bIntialized) {

			/**
			 * 此几名key为 mapper_namespace +"."+mapper_id
			 */
			SqlSessionFactory sqlSessionfactory = Util.getBean("sqlSessionFactory");
			Map<String, MappedStatement> mappedStatements = JdbcUtils.getMappedStatementsMap(sqlSessionfactory.getConfiguration());
			// Capacity set to twice the statement count, which keeps the load factor below the
			// default resize threshold.
			cache = new HashMap<String, JdbcSql>(mappedStatements.size() * 2);
			// 能解析的SQL个数计数器
			int countValid = 0;
			// 不能解析的SQL个数计数器
			int countInvalid = 0;
			LOGGER.debug("系统正在初始化缓存【JdbcSql】，请稍等...");
			long t1 = System.currentTimeMillis();
			String key = null;
			for (Entry<String, MappedStatement> entry : mappedStatements.entrySet()) {
				key = entry.getKey();
				Object value = entry.getValue();
				// Values that are not a MappedStatement are stored as JdbcSql.INVALID_JDBC_SQL and
				// are not counted.
				if (value instanceof MappedStatement) {
					// 转换成JdbcSql对象放入JdbcSql缓存中
					JdbcSql jdbcSql = JdbcUtils.convertMappedStatementToJdbcSql((MappedStatement) value);
					cache.put(key, jdbcSql);
					// 只统计标准mapper_namespace.mapper_id
					if (key.indexOf(".") != -1) {
						// 统计JdbcDao可解析的SQL语句总数
						if (jdbcSql.equals(JdbcSql.INVALID_JDBC_SQL)) {
							countInvalid++;
							continue;
						}
						countValid += 1;
					}
				} else {
					/**
					 * 不合法的配置
					 */
					cache.put(key, JdbcSql.INVALID_JDBC_SQL);
				}
			}
			long t2 = System.currentTimeMillis();
			LOGGER.debug("初始化缓存【JdbcSql】总共耗时" + (t2-t1) + "ms.");
			LOGGER.debug("JdbcDAO能解析的Mapper个数=" + countValid + "; JdbcDAO不能解析的Mapper个数=" + countInvalid + "; ");
			bIntialized = true;
		}

	}

	public void put(String mapperId, JdbcSql value) {

		// Always throws AppException; the map cannot be changed after initialization.
		throw new AppException("找不到对应的mapperId: " + mapperId);
	}

	public JdbcSql get(String mapperId) {

		// Returns null for an id that no mapped statement had.
		return cache.get(mapperId);
	}

	public int size() {

		// Reports 0 rather than failing while the map is still null.
		return cache == null ? 0 : cache.size();
	}

}
