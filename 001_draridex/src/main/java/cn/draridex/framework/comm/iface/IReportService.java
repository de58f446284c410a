/*
 * Declares report support on the runqian report4 engine: it loads a ReportConfig by name, offers a
 * post-print hook taking a DTO, and builds a DataSet for a context and configuration, optionally
 * from history data.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.entities.ReportConfig;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

public interface IReportService {
    ReportConfig getConfig(String reportName) throws AppException;

    void afterPrint(IDTO dto) throws AppException;

    DataSet createDataSet(Context ctx, DataSetConfig dsConfig, boolean isHistoryData);
}
