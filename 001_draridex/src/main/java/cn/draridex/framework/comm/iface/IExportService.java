/*
 * Contract that builds a File for export from a request DTO.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;

import java.io.File;

public interface IExportService {
    File exportFile(IDTO dto) throws AppException;
}
