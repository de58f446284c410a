/*
 * Holds the set of URLs read from table FW_DBLSUBMIT_URL, so callers can test a request URL with
 * contains. The set stays empty until init runs, and init needs the Spring bean jdbcTemplate to be
 * available.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * 重复提交界面缓存.
 */
public class DblSubmitUrlCache {
	
	private static class SingletonHolder {  
		private static final DblSubmitUrlCache INSTANCE = new DblSubmitUrlCache();  
	}  
	
	public static DblSubmitUrlCache getInstance() {  
		return SingletonHolder.INSTANCE;  
	}
	
	/**
	 * 缓存初始化，一定在系统启动后调用.
	 */
	public static void init(){
		SingletonHolder.INSTANCE.initialize();
	}
	
	private Logger LOGGER = LoggerFactory.getLogger(DblSubmitUrlCache.class);
	private boolean bInitialized = false;
	private Set<String> urls = new HashSet<String>();
	
	
	private DblSubmitUrlCache(){
	}
	
	private void initialize(){
		if (!bInitialized) {
			JdbcTemplate jdbcTemplate = Util.getBean("jdbcTemplate");
			// The row mapper is used only to add each URL to the set. The list of nulls that query
			// returns is discarded.
			jdbcTemplate.query("select URL from FW_DBLSUBMIT_URL", new RowMapper<String>(){
				@Override
				public String mapRow(ResultSet rs, int rownum)throws SQLException {
					urls.add(rs.getString(1));
					return null;
				}
			});
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("DblSubmitUrlCache : " + urls.toString());
			}
		}
	}
	
	public boolean contains(String url){
		return urls.contains(url);
	}
}
