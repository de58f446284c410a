/*
 * Contract for a DTO-driven task, with failures reported as AppException.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;

public interface ILongProcess {

    public void execute(IDTO dto) throws AppException;
}
