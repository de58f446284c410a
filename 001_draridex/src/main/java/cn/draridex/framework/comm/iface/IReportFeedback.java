/*
 * Hook run after a report prints. KEY_REPORTCONFIG names the key for the report configuration.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;

public interface IReportFeedback {
    public static final String KEY_REPORTCONFIG = "ReportConfig";

    public void afterPrint(IDTO dto) throws AppException;

}
