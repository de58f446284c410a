/*
 * Pairs a cache key with its cached content; the shown caches store each item under its own code.
 */
package cn.draridex.framework.comm.cache;

import java.io.Serializable;

/**
 * 缓存项：编码及其内容
 */
public class CacheItem<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private T item;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public T getItem() {
		return item;
	}

	public void setItem(T item) {
		this.item = item;
	}
}
