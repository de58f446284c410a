/*
 * Callback run for its typed result; doAction may throw AppException.
 */
package cn.draridex.framework.comm.transcation;

import cn.draridex.framework.comm.exception.AppException;

public interface IDataSourceCallBack <T>{
	public T doAction() throws AppException;
}
