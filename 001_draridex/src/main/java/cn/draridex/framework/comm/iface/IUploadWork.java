/*
 * Same import contract as IUploadHandler, except that it extends Closeable. Callers can therefore
 * release it after doWork, for example with try-with-resources.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.file.ImpExpConfig;

import java.io.Closeable;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: IUploadWork.java
 * <p>Description: 处理表格导入的数据库操作
 */
public interface IUploadWork extends Closeable {

    public Object doWork(ImpExpConfig uploadConfig, Map<String, Object> extraProp,
            Enumeration<Map<String, Object>> excelData) throws AppException;

    /**
     * Unlike the single-enumeration overload above, this list form declares no checked exception.
     */
    public Object doWork(ImpExpConfig uploadConfig, Map<String, Object> extraProp,
            List<Enumeration<Map<String, Object>>> excelData);
}
