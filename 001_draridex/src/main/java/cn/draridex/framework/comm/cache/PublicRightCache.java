/*
 * Keeps one cached map from each public (operation) right id to a PublicRoleRight that carries the
 * action keys granted by that right, all stored under the single key "public_right_cache". getItem
 * and getAllItem serve from the map and fall back to refreshPublicRight, which runs one query for
 * the right ids and then one query per id for its actions. The result is stored only while
 * ConfUtil reports the cache switch on; otherwise every call queries again.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公共权限(操作权限)缓存
 * key->public_right_cache;value->Map<rightid, PublicRoleRight>
 */
public class PublicRightCache implements ICache<Map<String, PublicRoleRight>>{
	
	@SuppressWarnings("unused")
	private final static Logger LOGGER = LoggerFactory.getLogger(PublicRightCache.class);
	
	private static final long serialVersionUID = -7978348788757125969L;
	/**
	 * Eager singleton built when the class loads; getInstance only returns it, so the constructor
	 * runs exactly once.
	 */
	private static ICache<Map<String, PublicRoleRight>> oCache = new PublicRightCache();
	/**
	 * Static, though the constructor assigns it through this; the only key ever put is
	 * "public_right_cache".
	 */
	private static Map<String, Map<String,PublicRoleRight>> cache;
	
	/**
	 * 构造函数.  不允许外部建立缓存
	 */
	private PublicRightCache(){
		 this.cache = new HashMap<String, Map<String,PublicRoleRight>>();
	}
	
	/**
	 * 初始化对象
	 * @return
	 */
	public static synchronized ICache<Map<String,PublicRoleRight>> getInstance(){
		return PublicRightCache.oCache;
	}
	
	/**
	 * 缓存名称
	 * @return
	 */
	public String getCacheName(){
		return Cache.CACHE_PUBLIC_RIGHT.name;
	}
	
	public Map<String, PublicRoleRight> getItem(IDAO dao, String key) throws Exception {
		// A hit returns the stored map directly; a miss goes through refreshByKey, which yields
		// null for any key other than "public_right_cache".
		Map<String, PublicRoleRight> prr = this.cache.get(key);
		if(prr != null){
			return prr;
		}
		return this.refreshByKey(dao, key);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked", "static-access" })
	public void refreshAll(IDAO dao) throws Exception {
		try
	    {
			refreshPublicRight(dao);
	    }catch (Exception e)
	    {   
	        // The message is "刷新全部" followed by the cache name and the cause's message; it is
	        // logged, then rethrown with the original exception as cause.
	        StringBuffer msg = new StringBuffer("刷新全部").append(this.getCacheName()).append(e.getMessage());  
	        LOGGER.error(msg.toString(), e);
	        throw new Exception(msg.toString(), e);
	    }
	}


	@Override
	public void setItem(String key, Map<String, PublicRoleRight> value) {
		
	}

	/**
	 * 取公共CACHE
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<?, Map<String, PublicRoleRight>> getAllItem(IDAO dao) throws Exception {
		  // An empty map triggers one full reload; with the cache switch off nothing is stored, so
		  // every call reloads.
		  if(cache.isEmpty()){  
	            refreshAll(dao);  
	      }  
		return Collections.unmodifiableMap(cache);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, PublicRoleRight> refreshByKey(IDAO dao, String key) throws Exception {
		// Every other key is left unhandled and returns null, with no query run.
		if("public_right_cache".equals(key)){
			return refreshPublicRight(dao);
		}
		return null;
	}
	
	private Map<String,PublicRoleRight> refreshPublicRight(IDAO dao){
		// The query id takes Environment.DBtype as a suffix, so the statement differs per database
		// type; each row is read as a right id.
		List<String> ls = dao.select("FW_CONFIG"+Environment.DBtype+".FW_RIGHT_Q8","公共权限");
		Map<String,PublicRoleRight> publicSet = new HashMap<String,PublicRoleRight>(ls.size());
		
		
		for(String item : ls){
			PublicRoleRight prr = new PublicRoleRight();
			prr.setRightid(item);
			// One extra query per right id, so a reload costs one query plus one per right.
			List<Map<String, String>> rights = dao.select("FW_CONFIG.FW_OPERATOR_ACT_PUB_RIGHT_Q", item);
			
			// With no action rows, actionSet is never set on this PublicRoleRight, yet the right
			// is still put into the map.
			if(rights!=null && !rights.isEmpty()) {
				Set<String> actionSet = new HashSet<>(rights.size());
				String key = "";
				for(Map<String, String> itemMap : rights){
					key = itemMap.get("KEY");
					// Rows whose KEY Util.isEmpty rejects are skipped instead of being added to
					// the set.
					if(Util.isEmpty(key)){
						continue;
					}
					// The set holds each KEY itself, so lookups compare the real key.
					actionSet.add(key);
				}
				prr.setActionSet(actionSet);
			}
			publicSet.put(item, prr);
		}
		
		// The built map is returned either way, but it is kept only when the switch is on.
		if (ConfUtil.isCacheSwitch(this.getCacheName())) {
			this.cache.put("public_right_cache", publicSet);
		}
		return publicSet;
	}
}
