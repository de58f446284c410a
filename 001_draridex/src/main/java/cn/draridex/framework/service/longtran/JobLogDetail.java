/*
 * Writes step logs for one long-transaction job run, keeping a single row map that every call
 * shares. setSTEP inserts a fresh row, and setSTEPNAME, setCLZT and setBZ then update that row, so
 * setSTEP must come first for each step.
 */
package cn.draridex.framework.service.longtran;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 长事务作业实例的步骤日志（FW_JOBLOG_DETAIL）：setSTEP记下新的一步，其后所设各项随即记入该步
 */
public class JobLogDetail {

	private final Map<String, Object> row = new HashMap<String, Object>();

	/**
	 * @param logId 作业实例ID
	 * @param key 作业实例KEY
	 * @param transId 作业ID
	 */
	public JobLogDetail(Long logId, String key, String transId) {
		row.put("LOGID", logId);
		row.put("LONGTRANSKEY", key);
		row.put("LONGTRANSID", transId);
	}

	/** 步骤号：记下新的一步 */
	public void setSTEP(int step) {
		row.put("STEP", step);
		// Clearing the previous step's name, state and note keeps them out of the new step's
		// inserted row.
		row.remove("STEPNAME");
		row.remove("CLZT");
		row.remove("BZ");
		getDAO().insert("FW_CONFIG.FW_JOBLOG_DETAIL_I", row);
	}

	/** 步骤名称 */
	public void setSTEPNAME(String stepName) {
		update("STEPNAME", stepName);
	}

	/** 处理状态 */
	public void setCLZT(String clzt) {
		update("CLZT", clzt);
	}

	/** 备注 */
	public void setBZ(String bz) {
		update("BZ", bz);
	}

	private void update(String column, String value) {
		row.put(column, value);
		getDAO().update("FW_CONFIG.FW_JOBLOG_DETAIL_U", row);
	}

	private static IDAO getDAO() {
		return Util.getBean("commDAO");
	}
}
