/*
 * Spring service whose exportFile hands every call to the inherited exportGlt, so the file is
 * built from the DTO by that routine.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;

import java.io.File;

import org.springframework.stereotype.Service;

@Service
public class GltExcelService extends ExcelService {

    @Override
    public File exportFile(IDTO dto) throws AppException {
        return super.exportGlt(dto);
    }
}
