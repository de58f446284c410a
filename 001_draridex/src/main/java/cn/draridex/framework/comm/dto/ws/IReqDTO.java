/*
 * The request-side contract: on top of the IBaseDTO data methods, it adds an operator string, the
 * calling user, and lookup of data items not meant for display.
 */
package cn.draridex.framework.comm.dto.ws;

import cn.draridex.framework.comm.iface.IOperator;

/**
 * 请求数据传输对象
 * 
 * 
 */
public interface IReqDTO extends IBaseDTO {

	/**
	 * 获取操作符
	 * 
	 * @return
	 */
	public String getOper();

	/**
	 * 设置操作符
	 */
	public void setOper(String oper);

	public void setUserInfo(IOperator user);

	public IOperator getUserInfo();

	/**
	 * 获取不予显示传输的数据项
	 * 
	 * @param key
	 * @return
	 */
	public Object getDiscretedData(String key);

}
