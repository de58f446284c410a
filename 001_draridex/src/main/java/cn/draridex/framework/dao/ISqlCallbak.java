/*
 * Callback whose doSql returns a T and may throw any Exception.
 */
package cn.draridex.framework.dao;

/**
 * 执行SQL的回调接口
 */
public interface ISqlCallbak<T> {
	public T doSql()throws Exception;		
}
