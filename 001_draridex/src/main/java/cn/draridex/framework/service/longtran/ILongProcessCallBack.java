package cn.draridex.framework.service.longtran;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 长事务处理（LONG_TRANSACTION）接口,回调进行具体的处理<br>
 */
public interface ILongProcessCallBack<T> {
	/**
	 * 回调中执行具体的处理 <br>
	 */
	public T doAction(Connection conn, IDTO pdto) throws AppException, SQLException;

}
