/*
 * Keeps the AA10 dictionary in one static map: category AAA100 maps to a group, and each group
 * maps code AAA102 to the full row. getDict loads the map lazily on first call, and refreshDict
 * rebuilds it through the commDAO bean. Both methods are synchronized on the class, so a reload
 * and a first read cannot interleave.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * AA10字典缓存：key->字典类别AAA100，value->按代码AAA102排列的字典项
 */
public class CacheManager {

	private static HashMap<String, CacheItem<HashMap<String, HashMap<String, String>>>> dicts;

	/**
	 * 取全部字典，首次调用时从AA10读取
	 */
	public static synchronized HashMap<String, CacheItem<HashMap<String, HashMap<String, String>>>> getDict() throws Exception {
		if (dicts == null) {
			refreshDict();
		}
		return dicts;
	}

	/**
	 * 重新读取AA10
	 */
	public static synchronized void refreshDict() throws Exception {
		IDAO dao = Util.getBean("commDAO");
		List<HashMap<String, String>> rows = dao.select("FW_CONFIG.FW_AA10_Q", null);
		// Built in a fresh map and assigned only at the end, so if the query throws, the previous
		// dictionary stays in place.
		HashMap<String, CacheItem<HashMap<String, HashMap<String, String>>>> loaded = new HashMap<String, CacheItem<HashMap<String, HashMap<String, String>>>>();
		for (HashMap<String, String> row : rows) {
			String type = row.get("AAA100");
			CacheItem<HashMap<String, HashMap<String, String>>> item = loaded.get(type);
			if (item == null) {
				item = new CacheItem<HashMap<String, HashMap<String, String>>>();
				item.setCode(type);
				// LinkedHashMap keeps codes in query order. A repeated AAA102 within one category
				// replaces the earlier row but keeps its first position.
				item.setItem(new LinkedHashMap<String, HashMap<String, String>>());
				loaded.put(type, item);
			}
			item.getItem().put(row.get("AAA102"), row);
		}
		dicts = loaded;
	}
}
