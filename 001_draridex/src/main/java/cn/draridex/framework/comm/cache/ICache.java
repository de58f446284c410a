package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.iface.IDAO;

import java.io.Serializable;
import java.util.Map;

/**
 * 缓存API
 */
public interface ICache<T> extends Serializable{
	/**
	 * 缓存名称
	 */
	public String getCacheName();
	
	/**
	 * 刷新缓存
	 * @throws Exception
	 */
	public void refreshAll(IDAO dao) throws Exception;
	
	/**
	 * 获取一条缓存
	 * @param sKey 缓存 Key
	 * @return 返回缓存Item
	 */
	public T getItem(IDAO dao,String sKey) throws Exception;

	/**
	 * 获取所有缓存
	 * @return 缓存Map
	 * @throws Exception
	 */
	public Map getAllItem(IDAO dao) throws Exception;
	
	/**
	 * 设置单个缓存
	 * @param sKey 缓存 Key
	 */
	public void setItem(String sKey,T value);
	
	/**
	 * 根据 key 重刷一条缓存
	 * @param sKey 缓存 Key
	 * @return 返回缓存Item
	 */
	public T refreshByKey(IDAO dao ,String sKey)throws Exception;
}
