/*
 * Contract that builds dictionary information from a request DTO.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.service.entities.BigDictInfo;

public interface IBigDictProvider {
    BigDictInfo getDictsInfo(IDTO dto);
}
