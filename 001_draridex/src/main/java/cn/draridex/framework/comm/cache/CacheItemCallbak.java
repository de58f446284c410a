/*
 * Supplies one cache item of type T when called.
 */
package cn.draridex.framework.comm.cache;

/**
 * 获取缓存项CallBack
 */
public interface CacheItemCallbak<T> {

	public T getItem();
}
