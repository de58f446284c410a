/*
 * Central lookup for configuration. Local settings come from JVM system properties, then WSTools
 * registrations, then sysconfig.properties on the classpath, which is loaded once when the class
 * initializes. Database parameters and other cached tables go through singleton caches reached
 * with the commDAO bean. getSysParam falls back from local settings to the database and then to a
 * default, and getRight keeps its own lazily filled map.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.cache.ActionMap;
import cn.draridex.framework.comm.cache.ActionsCache;
import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.CacheItem;
import cn.draridex.framework.comm.cache.CacheManager;
import cn.draridex.framework.comm.cache.DataTypeCache;
import cn.draridex.framework.comm.cache.ICache;
import cn.draridex.framework.comm.cache.PublicRightCache;
import cn.draridex.framework.comm.cache.SqlConfCache;
import cn.draridex.framework.comm.cache.SysConfCache;
import cn.draridex.framework.comm.cache.VOCache;
import cn.draridex.framework.comm.cache.VOMap;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.comm.transcation.DataSourceCallBack;
import cn.draridex.framework.comm.transcation.IDataSourceCallBack;
import cn.draridex.framework.tools.WSTools;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置工具：<br/>
 * getSysParam*读取本服务器的配置文件sysconfig.properties（JVM系统属性、WSTools登记的初始化参数同名时优先）；<br/>
 * getParam读取数据库中的系统参数（AA01）；以及各类缓存数据
 */
public class ConfUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfUtil.class);

	/** 本服务器配置文件 */
	public static final String SYS_CONFIG_FILE = "/sysconfig.properties";

	/**
	 * Filled once by the static block and only read afterwards.
	 */
	private static final Properties SYS_PARAMS = new Properties();

	/** 权限资源：key->权限ID+URL */
	private static Map<String, CacheItem<Map<String, String>>> rights;

	static {
		// The leading slash resolves from the classpath root. A missing file leaves SYS_PARAMS
		// empty, so every lookup falls through to the other sources.
		InputStream in = ConfUtil.class.getResourceAsStream(SYS_CONFIG_FILE);
		if (in != null) {
			try {
				// Reading through a UTF-8 Reader lets non-ASCII values appear without escapes; a
				// load error is only logged.
				SYS_PARAMS.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				LOGGER.error("读取" + SYS_CONFIG_FILE + "出错", e);
			}
		}
	}

	/**
	 * 取数据库系统参数，未配置时为null
	 */
	public static String getParam(String key) {
		return getParam(key, null);
	}

	/**
	 * 取数据库系统参数（AA01.AAA005），未配置或数据库不可用时取默认值
	 */
	public static String getParam(String key, String defaultValue) {
		// Before the Spring context is set, the default is returned without touching the database.
		if (!Util.hasContext()) {
			return defaultValue;
		}
		try {
			// The cached item is a row map whose AAA005 column holds the value. A missing row and
			// a null column both give the default, and any error is logged and swallowed so a
			// parameter read never fails the caller.
			CacheItem<HashMap<String, String>> item = SysConfCache.getInstance().getItem(getDAO(), key);
			String value = item == null ? null : item.getItem().get("AAA005");
			return value == null ? defaultValue : value;
		} catch (Exception e) {
			LOGGER.error("读取系统参数" + key + "出错", e);
			return defaultValue;
		}
	}

	/**
	 * 取本服务器配置，未配置时取数据库系统参数，再取默认值
	 */
	public static String getSysParam(String key, String defaultValue) {
		// Lookup order is system property, WSTools registration, sysconfig.properties, database
		// AA01, then the default. For example, if only AA01 holds X for the key, the result is X.
		String value = getSysParamOnly(key, null);
		return value != null ? value : getParam(key, defaultValue);
	}

	/**
	 * 仅取本服务器配置
	 */
	public static String getSysParamOnly(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			value = WSTools.getInitParam(key);
		}
		if (value == null) {
			value = SYS_PARAMS.getProperty(key);
		}
		// The value is trimmed only when found. An empty local value comes back as an empty string
		// and still wins over the database in getSysParam.
		return value == null ? defaultValue : value.trim();
	}

	public static long getSysParam2Number(String key, long defaultValue) {
		String value = getSysParam(key, null);
		// Empty or whitespace text gives the default, while non-numeric text such as "10s" throws
		// NumberFormatException.
		return Util.isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
	}

	/**
	 * 缓存开关：参数CACHE_SWITCH_缓存名，其次CACHE_SWITCH，默认开启
	 */
	public static boolean isCacheSwitch(String cacheName) {
		// Only local settings are read, never the database. For example, CACHE_SWITCH=false
		// together with CACHE_SWITCH_X=true turns cache X on and every other cache off.
		String value = getSysParamOnly("CACHE_SWITCH_" + cacheName, getSysParamOnly("CACHE_SWITCH", "true"));
		// Only "false" in any case, or "0", turns a cache off; anything else, including "no",
		// counts as on.
		return !"false".equalsIgnoreCase(value) && !"0".equals(value);
	}

	/**
	 * 取指定缓存的一项
	 */
	public static Object getCacheData(Cache cache, String key) {
		try {
			// Every failure, including a runtime exception from the cache, is rethrown with the
			// cache name in the message.
			return getCache(cache).getItem(getDAO(), key);
		} catch (Exception e) {
			throw new AppException("读取缓存" + cache.name + "出错:" + e.getLocalizedMessage(), e);
		}
	}

	private static ICache<?> getCache(Cache cache) {
		switch (cache) {
		case CACHE_SYSCONF:
			return SysConfCache.getInstance();
		case CACHE_ACTIONS:
			return ActionsCache.getInstance();
		case CACHE_VO:
			return VOCache.getInstance();
		case CACHE_SQL:
			return SqlConfCache.getInstance();
		case CACHE_DATATYPE:
			return DataTypeCache.getInstance();
		case CACHE_PUBLIC_RIGHT:
			return PublicRightCache.getInstance();
		default:
			// Caches not listed, such as the right cache served by getRight, cannot be read by key
			// here.
			throw new AppException("缓存{0}不能按项读取", cache.name);
		}
	}

	/**
	 * 取AA10字典：key->代码AAA102，value->字典项；无此字典时为null
	 */
	public static Map<String, Map<String, String>> getDict(String dictName) {
		try {
			CacheItem<HashMap<String, HashMap<String, String>>> item = CacheManager.getDict().get(dictName);
			// A missing dictionary gives null rather than an exception, so callers must check for
			// it.
			if (item == null) {
				return null;
			}
			// The cast goes through the raw Map to present the inner HashMap rows as Map values.
			return (Map<String, Map<String, String>>) (Map) item.getItem();
		} catch (Exception e) {
			throw new AppException("读取字典" + dictName + "出错:" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 取AA10字典dictName中代码code的名称（AAA103）；无此字典或代码时为null
	 */
	public static String getDict(String dictName, String code) {
		Map<String, Map<String, String>> dict = getDict(dictName);
		// A missing dictionary and a missing code both give null, with no way to tell them apart.
		Map<String, String> item = dict == null ? null : dict.get(code);
		return item == null ? null : item.get("AAA103");
	}

	public static ActionMap getActionMap(String actionName) {
		return (ActionMap) getCacheData(Cache.CACHE_ACTIONS, actionName);
	}

	public static VOMap getVOMap(String voName) {
		return (VOMap) getCacheData(Cache.CACHE_VO, voName);
	}

	/**
	 * 权限资源（FW_RIGHT2URL）：key->权限ID+URL，首次调用时读取
	 */
	public static synchronized Map<String, CacheItem<Map<String, String>>> getRight() {
		// With the right-cache switch off, every call reloads from the database, costing one query
		// per call.
		if (rights == null || !isCacheSwitch(Cache.CACHE_RIGHT.name)) {
			List<Map<String, String>> rows = getDAO().select("FW_CONFIG.FW_RIGHT2URL_Q", null);
			// The map is sized at twice the row count to limit rehashing. A later row with the
			// same right ID plus URL replaces an earlier one.
			Map<String, CacheItem<Map<String, String>>> loaded = new HashMap<String, CacheItem<Map<String, String>>>(rows.size() * 2);
			for (Map<String, String> row : rows) {
				CacheItem<Map<String, String>> item = new CacheItem<Map<String, String>>();
				// The key is a plain concatenation: right 12 with URL /a.do gives "12/a.do", and a
				// null part appears as "null".
				item.setCode(row.get("RIGHTID") + row.get("URL"));
				item.setItem(row);
				loaded.put(item.getCode(), item);
			}
			// The new map is assigned only after it is complete, so a failing query leaves the
			// previous map in place.
			rights = loaded;
		}
		return rights;
	}

	/**
	 * 取SQL配置（FW_QUERYSQL）的SQL语句
	 */
	public static String getSqlConf(String id) {
		CacheItem<HashMap<String, String>> item = (CacheItem<HashMap<String, String>>) getCacheData(Cache.CACHE_SQL, id);
		if (item == null) {
			// Unlike getDict, a missing entry is an error here.
			throw new AppException("未找到SQL配置{0}", id);
		}
		return item.getItem().get("SQLSTR");
	}

	/**
	 * SQL配置id的语句在条件where下的查询结果（各列值为字符串），经单、多记录默认数据源，在数据源dsId（空时为当前数据源）上执行
	 */
	public static List<Map<String, String>> getQuerySQLResult(String id, String where, String dsId) {
		final IDataSourceDAO dao = Util.getBean("gtGltDaoFactory");
		// The where text follows a literal " where ", so the stored SQL must not already contain a
		// where clause or end in ORDER BY. An empty where runs the SQL as stored.
		final String sql = Util.isEmpty(where) ? getSqlConf(id) : getSqlConf(id) + " where " + where;
		IDataSourceCallBack<List<Map<String, Object>>> query = new IDataSourceCallBack<List<Map<String, Object>>>() {
			public List<Map<String, Object>> doAction() {
				return dao.getQuerySQLResult(sql);
			}
		};
		// With no dsId the query runs directly; otherwise it runs inside
		// DataSourceCallBack.execute with that id.
		List<Map<String, Object>> rows = Util.isEmpty(dsId) ? query.doAction() : DataSourceCallBack.execute(dsId, query);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>(rows.size());
		for (Map<String, Object> row : rows) {
			Map<String, String> strRow = new HashMap<String, String>(row.size() * 2);
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				// Util.typeConvert turns numbers into plain text without an exponent, for example
				// 1E+3 into 1000, and leaves nulls as null.
				strRow.put(entry.getKey(), (String) Util.typeConvert(String.class, entry.getValue()));
			}
			result.add(strRow);
		}
		return result;
	}

	/**
	 * The bean is fetched from Spring on each call. getBean throws while the context is unset,
	 * which getParam avoids by checking hasContext first.
	 */
	private static IDAO getDAO() {
		return Util.getBean("commDAO");
	}
}
