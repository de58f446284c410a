/*
 * Caches SQL configuration rows from FW_CONFIG.FW_QUERYSQL_Q, each wrapped in a CacheItem whose
 * code is the row's ID. refreshAll loads every row, while getItem loads one ID on a miss through
 * refreshByKey. Each row map is copied with Util.mapClone before storing. Every write checks
 * ConfUtil's cache switch, so with the switch off lookups always reach the database.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL配置缓存
 */
public final class SqlConfCache implements ICache<CacheItem<HashMap<String, String>>> {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(SqlConfCache.class);
	
	private static final long serialVersionUID = -6741645003941400525L;
	/**
	 * Singleton made at class load; the private constructor keeps this the only instance.
	 */
	private static ICache<CacheItem<HashMap<String, String>>> oCache = new SqlConfCache();
	
	// 参数Cache
	private static HashMap<String, CacheItem<HashMap<String, String>>> cache;
	
	/**
	 * 构造函数.  不允许外部建立缓存
	 */
	private SqlConfCache(){
		 this.cache = new HashMap<String, CacheItem<HashMap<String, String>>>();
	}
	
	
	/**
	 * 初始化对象
	 * @return
	 */
	public static synchronized ICache<CacheItem<HashMap<String, String>>> getInstance(){
		return SqlConfCache.oCache;
	}
	
	/**
	 * 缓存名称
	 * @return
	 */
	public String getCacheName(){
		return Cache.CACHE_SQL.name;
	}
	
	/**
	 *  某些情况，直接根据KEY获取该值。例如通过SQL的ID来获取对应的SQL值
	 */
	public CacheItem<HashMap<String, String>> getItem(IDAO dao, String key) throws Exception {
		// A miss returns whatever refreshByKey loads, which is null when no row has that ID.
		CacheItem<HashMap<String, String>> item = this.cache.get(key);
		if(item == null){
			return this.refreshByKey(dao, key);
		}
		return this.cache.get(key);
	}
	
	/**
	 * 刷新全部缓存
	 */
	@SuppressWarnings("unchecked")
	public void refreshAll(IDAO dao) throws Exception {
		try{
			// A null parameter selects all rows, not one ID.
			List ls = dao.select("FW_CONFIG.FW_QUERYSQL_Q", null);
			for(Iterator rows = ls.iterator(); rows.hasNext(); ){
				CacheItem<HashMap<String, String>> code = new CacheItem<HashMap<String, String>>();
				HashMap<String, String> o = (HashMap) rows.next();
				
				// The row's ID is the cache key, so rows sharing an ID overwrite each other and
				// the last one read stays.
				String key = o.get("ID");
				code.setItem((HashMap<String, String>) Util.mapClone(o));
				code.setCode(key);
				// Checked per row; with the switch off the loop runs but stores nothing.
				if (ConfUtil.isCacheSwitch(this.getCacheName())) {
					this.cache.put(key, code);
				}
			}
		}catch (Exception e){   
			StringBuffer msg = new StringBuffer("刷新全部").append(this.getCacheName()).append(e.getMessage());  
			LOGGER.error(msg.toString(), e);
			throw new Exception(msg.toString(), e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public CacheItem<HashMap<String, String>> refreshByKey(IDAO dao, String key) throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("ID", key);
		boolean flag = false;
		try{
			 // The ID parameter limits the select to rows whose ID matches key.
			 List ls = dao.select("FW_CONFIG.FW_QUERYSQL_Q", args);
			CacheItem<HashMap<String, String>> code = new CacheItem<HashMap<String, String>>();
			for(Iterator rows = ls.iterator(); rows.hasNext(); ){
				flag = true;
				HashMap<String, String> o = (HashMap) rows.next();
				// The same CacheItem is reused for each row, so if several rows match, the last
				// one read wins.
				code.setItem((HashMap<String, String>) Util.mapClone(o));
			}
			// flag is true only if at least one row came back; with none, nothing is cached and
			// null is returned.
			if (flag) {
				code.setCode(key);
				if (ConfUtil.isCacheSwitch(this.getCacheName())) {
					this.cache.put(key, code);
				}
				return code;
			} else {
				return null;
			}
		}catch (Exception e){
			StringBuffer msg = new StringBuffer("查找").append(this.getCacheName()).append(e.getMessage());
			LOGGER.error(msg.toString(), e);
			throw new Exception(msg.toString(), e);
		}
	}
	
	/**
	 * 添加单项
	 */
	public void setItem(String key, CacheItem<HashMap<String, String>> value) {
		// A key that Util.nvl turns into "" is logged as an error and the value is dropped.
		if("".equals(Util.nvl(key))){
			LOGGER.error("key 值为空");
			return;
		}
		if (ConfUtil.isCacheSwitch(this.getCacheName())) {
			this.cache.put(key, value);
		}
		
	}


	@SuppressWarnings("rawtypes")
	@Override
	public Map getAllItem(IDAO dao) {
		// Returns null and runs no query.
		return null;
	}
}
