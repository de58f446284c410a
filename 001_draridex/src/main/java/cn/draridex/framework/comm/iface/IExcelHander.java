/*
 * Contract that produces an ExcelDTO from a map of named parameters.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.service.file.ExcelDTO;

import java.util.Map;

public interface IExcelHander {
    ExcelDTO execute(Map<String, Object> param);
}
