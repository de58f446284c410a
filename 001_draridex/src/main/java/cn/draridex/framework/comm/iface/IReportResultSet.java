/*
 * Declares a source of report rows, built from a ReportConfig, a function name and string
 * parameters.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.entities.ReportConfig;

import java.util.List;
import java.util.Map;

public interface IReportResultSet {
    ReportRS getResultSet(ReportConfig rc, String func, Map<String, String> params)
            throws AppException;

    // 报表面查询结果集
    public static class ReportRS {
        /**
         * Column names for the rows held in datas.
         */
        public String[] colNames;
        /**
         * Each list entry is one row given as an Object array.
         */
        public List<Object[]> datas;
    }
}
