/*
 * Names each framework cache; the label in name is what getCacheName returns and what error
 * messages show.
 */
package cn.draridex.framework.comm.cache;

/**
 * 系统缓存
 */
public enum Cache {
	CACHE_SYSCONF("系统参数缓存"),
	CACHE_DICT("字典缓存"),
	CACHE_ACTIONS("业务缓存"),
	CACHE_VO("VO缓存"),
	CACHE_SQL("SQL配置缓存"),
	CACHE_DATATYPE("数据类型缓存"),
	CACHE_PUBLIC_RIGHT("公共权限缓存"),
	CACHE_RIGHT("权限资源缓存");

	public final String name;

	Cache(String name) {
		this.name = name;
	}
}
