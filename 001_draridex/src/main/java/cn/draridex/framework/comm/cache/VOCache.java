/*
 * Maps VO names to VOMap entries found by scanning classes under a configured package. refreshAll
 * scans with VOClassFilter and hands each class to reflectVO, which keys the class by its VO
 * annotation name. Reads never query: getItem and refreshByKey only look in the map, getAllItem
 * loads on first use, and both setItem overloads do nothing. The IDAO argument is never used.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.annotations.VO;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ClassUtils;
import cn.draridex.framework.util.ConfUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * VO配置缓存
 * </pre>
 * 
 */
public class VOCache implements ICache<VOMap> {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(SysConfCache.class);
	
	private static final long serialVersionUID = -7978348788757125969L;
	/**
	 * Created when the class loads; getInstance returns this one instance.
	 */
	private static ICache<VOMap> oCache = new VOCache();
			
	
	// key->value( key->VO名称, value -> VOMap )
	private static Map<String, VOMap> cache;
	
	/**
	 * 构造函数.  不允许外部建立缓存
	 */
	private VOCache(){
		 this.cache = new HashMap<String, VOMap>();
	}
	
	/**
	 * 初始化对象
	 */
	public static synchronized ICache<VOMap> getInstance(){
		return VOCache.oCache;
	}
	
	/**
	 * 缓存名称
	 */
	public String getCacheName(){
		return Cache.CACHE_VO.name;
	}
	
	@Override
	public void refreshAll( IDAO dao ) throws Exception {
		// The VO_BASE_PACKAGE parameter sets the scan pattern, defaulting to "cn.draridex.**.vo".
		String basePackage = ConfUtil.getParam("VO_BASE_PACKAGE", "cn.draridex.**.vo");
		Class<?>[] voClasses = ClassUtils.scanClass(basePackage, new VOClassFilter());
		reflectVOs( voClasses );
	}
	
	@Override
	public VOMap getItem(IDAO dao, String key) throws Exception{
		// Only reads the map and never loads, so it returns null until refreshAll or getAllItem
		// has filled it.
		return cache.get( key );
	}

	
	//只读不写
	public void setItem(String key, ActionMap value) {
	}

	@Override
	public synchronized Map<?, VOMap> getAllItem(IDAO dao) throws Exception {
		// Synchronized, so concurrent first calls do not both scan; an empty map after a scan
		// triggers another scan on the next call.
		if(cache.isEmpty()){  
			refreshAll(dao);  
		}  
		return Collections.unmodifiableMap(cache);
	}

	@Override
	public VOMap refreshByKey(IDAO dao, String key) throws Exception {
		// Reloads nothing; same result as getItem.
		return getItem(dao, key);
	}
	
	class VOClassFilter implements ClassUtils.IClassFilter {
		
		/**
		 * 带有VO注解的Class返回false，其余返回true
		 */
		@Override
		public boolean doFilter(String className, Set<String> annotations) {
			// Returns false as soon as any annotation name equals VO's fully qualified class name,
			// and true otherwise.
			for(String anno : annotations){
				if( VO.class.getName().equals( anno ) ){
					return false;
				}
			}
			return true;
		}
	}
	
	
	/**
	 * 逐个反射VO类
	 * @param classes
	 */
	private void reflectVOs(Class<?>[] classes){
		for(Class<?> cls : classes ) {
			reflectVO(cls);
		}
	}
	
	/**
	 * 反射VO类
	 * @param voClass
	 */
	private void reflectVO( Class<?> voClass ){
		// VO注解
		VO voAnno = voClass.getAnnotation(VO.class);
		// Classes without the VO annotation add nothing.
		if(voAnno != null) {
			String name = voAnno.name();
			// 如果name为空，则获取类名
			if("".equals(name)){
				name = voClass.getName();
				// An empty annotation name falls back to the text after the last dot, e.g.
				// "cn.draridex.demo.vo.UserVO" gives "UserVO".
				name = name.substring(name.lastIndexOf(".")+1);
			}
			VOMap voMap = new VOMap();
			voMap.setName(name);
			voMap.setClazz( voClass );
			// Two classes with the same name share one key, and the class processed later replaces
			// the earlier one.
			cache.put(name, voMap);
		}
	}

	//只读不写
	@Override
	public void setItem(String key, VOMap value) {
	}
	
}
