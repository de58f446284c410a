/*
 * Holds the process-wide IJdbcSqlCache. getJdbcSqlCache returns null until initialize has run, and
 * only the first initialize call assigns it.
 */
package cn.draridex.framework.comm.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcSqlCacheManager {
	private static Logger LOGGER = LoggerFactory.getLogger(JdbcSqlCacheManager.class);
    private static IJdbcSqlCache cache;
    private static boolean bInitialized = false;
    
	public static IJdbcSqlCache getJdbcSqlCache(){
		return cache;
	}
	
	public static void initialize(){
		if (!bInitialized) {
			cache = UnmodifiableJdbcSqlCache.getInstance();
			cache.initialize();
			bInitialized = true;
		}
	}
}
