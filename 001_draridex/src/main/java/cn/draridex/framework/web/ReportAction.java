/*
 * Prepares a report page. Every request value becomes a report parameter, and the ReportConfig for
 * configId is looked up. A data set named after the config's report id is then created from those
 * parameters, and both are stored with setValue for report.jsp.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.iface.IReportService;
import cn.draridex.framework.service.entities.ReportConfig;

import org.apache.struts2.convention.annotation.ExceptionMapping;
import org.apache.struts2.convention.annotation.ExceptionMappings;
import org.apache.struts2.convention.annotation.Result;
import org.apache.struts2.convention.annotation.Results;
import org.springframework.beans.factory.annotation.Autowired;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

/**
 * 报表页：报表配置及其数据集（以请求参数为报表参数）；报表配置有误（AppException）时报表页显示其消息
 */
@Results({ @Result(name = "success", location = "/WEB-INF/content/report.jsp"),
		@Result(name = "error", location = "/WEB-INF/content/report.jsp") })
@ExceptionMappings({ @ExceptionMapping(exception = "cn.draridex.framework.comm.exception.AppException", result = "error") })
public class ReportAction extends BaseActionSupport {
	@Autowired
	IReportService reportService;
	private static final long serialVersionUID = 1L;

	@Override
	public String execute() throws Exception {
		String configid = (String) getValue("configId");
		Context ctx = new Context();
		ctx.getParamMap().putAll(dto.getData());
		ReportConfig reportConfig = reportService.getConfig(configid);
		setValue("reportConfig", reportConfig);
		DataSetConfig dsConfig = new DataSetConfig();
		dsConfig.setName(reportConfig.getReportid());
		// ctx must already hold the request parameters, since the data set is built from it. The
		// final result name comes from the base class execute.
		setValue("dataSet", reportService.createDataSet(ctx, dsConfig, false));
		return super.execute();
	}
}
