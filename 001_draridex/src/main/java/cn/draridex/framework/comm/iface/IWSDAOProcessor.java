/*
 * Processing contract that takes raw arguments, returns a ResultDTO and may throw any exception.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.dto.ws.ResultDTO;

/**
 * <p>Description: 数据操作接口</p>
 */
public interface IWSDAOProcessor {

    public ResultDTO process(Object[] objectArgs) throws Exception;

}
