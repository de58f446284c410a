package cn.draridex.framework.web;

import cn.draridex.framework.comm.iface.IReportService;
import cn.draridex.framework.service.entities.ReportConfig;

import org.springframework.beans.factory.annotation.Autowired;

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
