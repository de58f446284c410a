package cn.draridex.framework.web;

import cn.draridex.framework.comm.iface.IReportService;
import cn.draridex.framework.service.entities.ReportConfig;

import org.apache.struts2.convention.annotation.Result;
import org.springframework.beans.factory.annotation.Autowired;

@Result(name = "success", location = "/WEB-INF/content/report.jsp")
public class ReportAction extends BaseActionSupport {
	@Autowired
	IReportService reportService;
	private static final long serialVersionUID = 1L;

	@Override
	public String execute() throws Exception {
		String configid = (String) getValue("configId");
		ReportConfig reportConfig = reportService.getConfig(configid);
		setValue("reportConfig", reportConfig);
		return super.execute();
	}
}
