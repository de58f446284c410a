/*
 * Singleton cache of AA01 system parameter rows keyed by AAA001, held in a static map that
 * refreshAll replaces whole. Reads trigger a full reload when the map is empty. getItem also
 * reloads on every call while ConfUtil reports this cache's switch as off. refreshAll is
 * synchronized on the single instance, but the getters read the map without locking.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统参数缓存（AA01，key->AAA001，value->参数行）
 */
public final class SysConfCache implements ICache<CacheItem<HashMap<String, String>>> {

	private final static Logger LOGGER = LoggerFactory.getLogger(SysConfCache.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced, not cleared, by refreshAll, so a reader that already holds the old map keeps a
	 * consistent snapshot.
	 */
	private static Map<String, CacheItem<HashMap<String, String>>> cache = new HashMap<String, CacheItem<HashMap<String, String>>>();

	private static ICache<CacheItem<HashMap<String, String>>> oCache = new SysConfCache();

	/**
	 * 构造函数. 不允许外部建立缓存
	 */
	private SysConfCache() {
	}

	public static synchronized ICache<CacheItem<HashMap<String, String>>> getInstance() {
		return oCache;
	}

	@Override
	public String getCacheName() {
		return Cache.CACHE_SYSCONF.name;
	}

	/**
	 * 重新读取全部参数，替换原有缓存
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized void refreshAll(IDAO dao) throws Exception {
		try {
			List<HashMap<String, String>> ls = dao.select("FW_CONFIG.FW_AA01_Q", null);
			// Sized at twice the row count so the map does not rehash while it is filled at the
			// default load factor of 0.75.
			Map<String, CacheItem<HashMap<String, String>>> items = new HashMap<String, CacheItem<HashMap<String, String>>>(ls.size() * 2);
			for (HashMap<String, String> row : ls) {
				CacheItem<HashMap<String, String>> item = new CacheItem<HashMap<String, String>>();
				item.setCode(row.get("AAA001"));
				item.setItem((HashMap<String, String>) Util.mapClone(row));
				// If AAA001 is duplicated, the later row wins.
				items.put(item.getCode(), item);
			}
			// Assigned only after every row is built; on failure the catch below runs and the old
			// map stays.
			cache = items;
		} catch (Exception e) {
			// Combines the cache label with the cause message, logs it, and rethrows it as a
			// checked Exception that keeps the cause.
			StringBuffer msg = new StringBuffer("刷新全部").append(this.getCacheName()).append(e.getMessage());
			LOGGER.error(msg.toString(), e);
			throw new Exception(msg.toString(), e);
		}
	}

	/**
	 * 缓存为空时先读取全部参数
	 */
	@Override
	public CacheItem<HashMap<String, String>> getItem(IDAO dao, String key) throws Exception {
		// When the switch is off, every lookup reloads all of AA01; when it is on, only an empty
		// map triggers a load.
		if (cache.isEmpty() || !ConfUtil.isCacheSwitch(getCacheName())) {
			refreshAll(dao);
		}
		return cache.get(key);
	}

	@Override
	public Map<?, CacheItem<HashMap<String, String>>> getAllItem(IDAO dao) throws Exception {
		if (cache.isEmpty()) {
			refreshAll(dao);
		}
		// A read-only view of the current map; after a later refreshAll the view still shows the
		// old map.
		return Collections.unmodifiableMap(cache);
	}

	@Override
	public void setItem(String key, CacheItem<HashMap<String, String>> value) {
		// Writes into the current map only; the next refreshAll discards the entry.
		cache.put(key, value);
	}

	@Override
	public CacheItem<HashMap<String, String>> refreshByKey(IDAO dao, String key) throws Exception {
		// There is no single-key reload: all rows are reread, then the key is looked up, giving
		// null if it is absent.
		refreshAll(dao);
		return cache.get(key);
	}
}
