/*
 * Implements the report engine hooks on top of FW_REPORT configs. getConfig loads a config by ID
 * and throws if it is absent; afterPrint and createDataSet both start from that call.
 * createDataSet runs the config's SQL through a NamedParameterJdbcTemplate built over the injected
 * JdbcTemplate and copies every row into a DataSet.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IReportFeedback;
import cn.draridex.framework.comm.iface.IReportService;
import cn.draridex.framework.service.entities.ReportConfig;
import cn.draridex.framework.util.Util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

/**
 * 报表服务：报表配置（FW_REPORT）、打印后回调、按配置的SQL生成报表数据集
 */
@Service("reportService")
public class ReportService implements IReportService {

	@Autowired
	private IDAO commDAO;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 取报表配置，未配置时抛出异常
	 */
	@Override
	public ReportConfig getConfig(String reportName) throws AppException {
		// reportName is the report ID key of the mapped query.
		ReportConfig rc = commDAO.selectOne("FW_CONFIG.FW_REPORT_Q", reportName);
		if (rc == null) {
			throw new AppException("未找到编号为{0}的报表配置", reportName);
		}
		return rc;
	}

	/**
	 * 打印后：dd中configId的报表配置以KEY_REPORTCONFIG放入dd，配置了回调服务时调用之
	 */
	@Override
	public void afterPrint(IDTO dto) throws AppException {
		ReportConfig rc = getConfig((String) dto.getValue("configId"));
		// Stored before the callback runs so the feedback bean can read the config from the same
		// dto.
		dto.setValue(IReportFeedback.KEY_REPORTCONFIG, rc);
		// An empty feedback means no callback; otherwise the bean with that name must implement
		// IReportFeedback or the cast fails.
		if (!Util.isEmpty(rc.getFeedback())) {
			((IReportFeedback) Util.getBean(rc.getFeedback())).afterPrint(dto);
		}
	}

	/**
	 * 数据集名称为报表ID，执行其配置的SQL，SQL中的:参数名取自报表参数；无历史库，isHistoryData不影响取数
	 */
	@Override
	public DataSet createDataSet(Context ctx, final DataSetConfig dsConfig, boolean isHistoryData) {
		ReportConfig rc = getConfig(dsConfig.getName());
		// ctx.getParamMap() supplies the values for the :name placeholders in the SQL.
		return new NamedParameterJdbcTemplate(jdbcTemplate).query(rc.getSqlstr(), ctx.getParamMap(), new ResultSetExtractor<DataSet>() {
			public DataSet extractData(ResultSet rs) throws SQLException {
				DataSet ds = new DataSet(dsConfig.getName());
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Column labels are used, so an SQL alias becomes the dataset column name.
					ds.addCol(md.getColumnLabel(i));
				}
				while (rs.next()) {
					// JDBC columns are numbered from 1 while the row array starts at 0, hence i +
					// 1.
					Object[] row = new Object[md.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					ds.addRow(row);
				}
				// An empty result yields a dataset that has its columns but no rows.
				return ds;
			}
		});
	}
}
