/*
 * Declares the database side of spreadsheet import, where doWork receives an ImpExpConfig, extra
 * properties and rows as maps. One overload takes a single row enumeration and the other a list of
 * them. Only the single-enumeration form declares AppException.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.file.ImpExpConfig;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: IUploadHandler.java
 * <p>Description: 处理表格导入的数据库操作
 */
public interface IUploadHandler {

    public Object doWork(ImpExpConfig uploadConfig, Map<String, Object> extraProp,
            Enumeration<Map<String, Object>> excelData) throws AppException;

    public Object doWork(ImpExpConfig uploadConfig, Map<String, Object> extraProp,
            List<Enumeration<Map<String, Object>>> excelData);

}
