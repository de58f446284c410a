/*
 * Contract for checking a request DTO, failing with AppMsgException.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppMsgException;

public interface IActionValidator {
    void validate(IDTO dto) throws AppMsgException;
}
