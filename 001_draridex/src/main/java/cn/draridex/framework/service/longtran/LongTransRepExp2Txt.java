/*
 * Runs a long-transaction job that exports reports to TXT and uploads them by FTP, but only on the
 * server whose configured UID matches. execute compares a system-level UID with the job parameter,
 * reads log and job identifiers from the DTO, fills a JobLogDetail step record, then calls
 * TxtUtil's export and upload in that order and logs the elapsed time.
 */
package cn.draridex.framework.service.longtran;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.ILongProcess;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.TxtUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 自动导出报表到TXT
 * 
 */
@Service
public class LongTransRepExp2Txt implements ILongProcess {
	/**
	 * The logger is keyed to TxtUtil's class, so these messages appear under that logger name.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TxtUtil.class);

	/**
	 * 执行自动导出报表到TXT的业务
	 * 
	 */
	@SuppressWarnings("static-access")
	public void execute(IDTO pdto) throws AppException {
		//当前服务器uid
		String currentServerUid = ConfUtil.getSysParamOnly("EXP2TXT_SERVERUID", "");
		//指定的服务器Uid
		String targetServerUid = ConfUtil.getParam("EXP2TXT_SERVERUID", "");
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("currentServerUid=="+currentServerUid);
			LOGGER.debug("targetServerUid=="+targetServerUid);
		}
		/* 一些前期的连锁信息验证 */
		if ("".equals(currentServerUid) || "".equals(targetServerUid) || !currentServerUid.equals(targetServerUid)) {
			// Reached when either UID is empty or the two differ, e.g. "A" against "B"; the job
			// returns without exporting or recording a step.
			if(LOGGER.isDebugEnabled()) LOGGER.debug("非指定服务器，或没有指定执行TXT自动导出的服务器，或没有配置当前服务器的UID，不执行该作业。");
			return;
		} 
		
		//开始
		long startTime = System.currentTimeMillis();
		//取作业实例ID、日志ID
		Long logId = (Long)pdto.getValue("_logId");//作业实例ID
		String transId  = (String)pdto.getValue("_longTransID");//作业ID
		String key = (String)pdto.getValue("_longTransKey");//作业实例KEY
		// step starts at 1 and is post-incremented, so the first detail record is step 1.
		int step = 1;
		JobLogDetail jobLogDetail = new JobLogDetail(logId, key, transId);// 日志
		//---------------------------开始业务处理----------------------------- 
		jobLogDetail.setSTEP(step++);
		jobLogDetail.setSTEPNAME("处理1");
		jobLogDetail.setCLZT("1");
		jobLogDetail.setBZ("执行中...");
		
		/** 具体业务处理-开始 **/
		
		// 导出报表到TXT
		TxtUtil.fwReportExp2Txt();
		// 上传
		TxtUtil.fwFtpUploadExpTxt();
			
		/** 具体业务处理-结束 **/
		jobLogDetail.setBZ("完成...");//执行完成
		//---------------------------结束业务处理-----------------------------
		jobLogDetail.setBZ("成功");
		long endTime = System.currentTimeMillis();
		LOGGER.debug("【自动导出报表到TXT】完成，耗时: " + (endTime - startTime)+"ms");		
	}

	
	
}
