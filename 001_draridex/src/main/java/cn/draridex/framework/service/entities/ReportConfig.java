/*
 * Serializable bean holding one report's configuration. ReportService.getConfig loads it by report
 * ID, createDataSet runs sqlstr with the report's parameters, and afterPrint calls the bean named
 * in feedback when that value is non-empty.
 */
package cn.draridex.framework.service.entities;

import java.io.Serializable;

/**
 * 报表配置（FW_REPORT）
 */
public class ReportConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 报表ID */
	private String reportid;

	/** 报表名称 */
	private String reportname;

	/** 报表数据集的查询SQL，参数写作:参数名 */
	private String sqlstr;

	/** 打印后回调的服务（实现IReportFeedback的bean名称），可为空 */
	private String feedback;

	public String getReportid() {
		return reportid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public String getReportname() {
		return reportname;
	}

	public void setReportname(String reportname) {
		this.reportname = reportname;
	}

	public String getSqlstr() {
		return sqlstr;
	}

	public void setSqlstr(String sqlstr) {
		this.sqlstr = sqlstr;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
