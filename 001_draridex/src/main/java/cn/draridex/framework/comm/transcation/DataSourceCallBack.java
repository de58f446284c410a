/*
 * Runs a callback with a given data source id set for the current thread, then puts back whatever
 * id was there before, even if the callback throws.
 */
package cn.draridex.framework.comm.transcation;

import cn.draridex.framework.comm.exception.AppException;

/**
 * 在指定数据源上执行回调：设置当前线程的数据源标识，执行后恢复原标识
 */
public class DataSourceCallBack {

	public static <T> T execute(String dsId, IDataSourceCallBack<T> callBack) throws AppException {
		String old = AppContextHolder.getCustomerType();
		AppContextHolder.setCustomerType(dsId);
		try {
			return callBack.doAction();
		} finally {
			// Restores rather than clears, so nested calls unwind properly: with outer "ds1" and
			// inner "ds2", "ds1" is active again after the inner call returns.
			if (old == null) {
				AppContextHolder.clearCustomerType();
			} else {
				AppContextHolder.setCustomerType(old);
			}
		}
	}
}
