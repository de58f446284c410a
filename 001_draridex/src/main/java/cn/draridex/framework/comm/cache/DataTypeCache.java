/*
 * Keeps data-type rows in one process-wide map, keyed by each row's ID column and filled from the
 * query FW_CONFIG.FW_DATATYPE_Q through the IDAO the caller passes in. refreshAll loads every row,
 * and getItem falls back to refreshByKey for one ID on a miss. getAllItem returns a read-only view
 * of the map, or a fresh map from getAll4DB when caching is switched off. Each stored row is a
 * copy made by Util.mapClone, wrapped in a CacheItem whose code is the ID. Writes to the map
 * happen only while ConfUtil.isCacheSwitch is true for this cache's name.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据类型缓存
 */
public class DataTypeCache implements ICache<CacheItem<HashMap<String, String>>>{

	private final static Logger LOGGER = LoggerFactory.getLogger(DataTypeCache.class);
	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = -6741645003941400525L;
	/**
	 * This is created during class initialisation, and its constructor assigns the static map, so
	 * the map exists before getInstance can return.
	 */
	private static ICache<CacheItem<HashMap<String, String>>> oCache = new DataTypeCache();
	private static HashMap<String, CacheItem<HashMap<String, String>>> cache;

	private DataTypeCache() {
		cache = new HashMap<String, CacheItem<HashMap<String, String>>>();
	}

	/**
	 * 单例
	 */
	public synchronized static ICache<CacheItem<HashMap<String, String>>> getInstance() {
		return oCache;
	}

	@Override
	public String getCacheName() {
		return Cache.CACHE_DATATYPE.name;
	}

	@Override
	public void refreshAll(IDAO dao) throws Exception {
		try {
			// This query runs with null arguments. Each row it returns is stored under its ID and
			// replaces any entry with the same key; no entry is removed.
			List<?> ls = dao.select("FW_CONFIG.FW_DATATYPE_Q", null);
			Iterator<?> i = ls.iterator();
			while (i.hasNext()) {
				CacheItem<HashMap<String, String>> code = new CacheItem<HashMap<String, String>>();
				HashMap<String, String> o = (HashMap<String, String>) i.next();
				String key = o.get("ID");
				// 加入当前对象
				code.setItem((HashMap<String, String>) Util.mapClone(o));
				code.setCode(key);
				if (ConfUtil.isCacheSwitch(getCacheName()))
					cache.put(key, code);
			}
		} catch (Exception e) {
			// The cause's message goes into the text and the exception is kept as the cause, so
			// callers get a single wrapped Exception.
			StringBuffer msg = new StringBuffer("刷新全部").append(this.getCacheName()).append(e.getMessage());
			LOGGER.error(msg.toString(),e);
			throw new Exception(msg.toString(),e);
		}
	}

	@Override
	public CacheItem<HashMap<String, String>> getItem(IDAO dao, String key) throws Exception {
		CacheItem<HashMap<String, String>> item = cache.get(key);
		// On a miss, the result comes from refreshByKey, which returns null when the query finds
		// no row for the key.
		if (item == null) {
			return this.refreshByKey(dao,key);
		}
		return cache.get(key);
	}

	@Override
	public Map getAllItem(IDAO dao) throws Exception {
		if (ConfUtil.isCacheSwitch(getCacheName())){
			// This is a read-only view of the live map, not a copy, so later refreshes show
			// through it.
			return Collections.unmodifiableMap(cache);
		}else{
			return this.getAll4DB(dao);
		}
	}

	@Override
	public void setItem(String key, CacheItem<HashMap<String, String>> value) {
		// Keys that Util.nvl turns into an empty string are logged and not stored.
		if("".equals(Util.nvl(key))){
			LOGGER.error("key 值为空");
            return;
		}
		if (ConfUtil.isCacheSwitch(getCacheName()))
			cache.put(key, value);
	}

	@Override
	public synchronized CacheItem<HashMap<String, String>> refreshByKey(IDAO dao, String key)throws Exception {
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("ID", key);
		boolean flag = false;
		try {
			List<?> ls = dao.select("FW_CONFIG.FW_DATATYPE_Q", args);
			CacheItem<HashMap<String, String>> code = new CacheItem<HashMap<String, String>>();
			Iterator<?> i = ls.iterator();
			// If several rows come back, each replaces the previous item and the last row wins.
			// The flag only records that at least one row arrived.
			while (i.hasNext()) {
				flag = true;
				HashMap<String, String> o = (HashMap<String, String>) i.next();
				// 加入当前对象
				code.setItem((HashMap<String, String>) Util.mapClone(o));
			}
			// With no rows nothing is cached and null is returned, so the next getItem for this
			// key queries again.
			if (flag) {
				code.setCode(key);
				if (ConfUtil.isCacheSwitch(getCacheName()))
					cache.put(key, code);
				return code;
			} else {
				return null;
			}
		} catch (Exception e) {
			StringBuffer msg = new StringBuffer("查找").append(this.getCacheName()).append(e.getMessage());
			LOGGER.error(msg.toString(),e);
			throw new Exception(msg.toString(),e);
		}
	}
	
	/**
	 * Builds a separate map the same way refreshAll does, without touching the shared map and
	 * whatever the cache switch says.
	 */
	public HashMap<String, CacheItem<HashMap<String, String>>> getAll4DB(IDAO dao) throws Exception{
		try {
			List<?> ls = dao.select("FW_CONFIG.FW_DATATYPE_Q", null);
			HashMap<String, CacheItem<HashMap<String, String>>> cacheTmp = new HashMap<String, CacheItem<HashMap<String, String>>>();
			Iterator<?> i = ls.iterator();
			while (i.hasNext()) {
				CacheItem<HashMap<String, String>> code = new CacheItem<HashMap<String, String>>();
				HashMap<String, String> o = (HashMap<String, String>) i.next();
				String key = o.get("ID");
				// 加入当前对象
				code.setItem((HashMap<String, String>) Util.mapClone(o));
				code.setCode(key);
				cacheTmp.put(key, code);
			}
			return cacheTmp;
		} catch (Exception e) {
			StringBuffer msg = new StringBuffer("刷新全部").append(this.getCacheName()).append(e.getMessage());
			LOGGER.error(msg.toString(),e);
			throw new Exception(msg.toString(),e);
		}
	}
}
