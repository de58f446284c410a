/*
 * Exports configured reports to local text files, and later pushes pending files to an FTP server,
 * recording each outcome through commDAO. fwReportExp2Txt reads export jobs, fills a DTO with the
 * report id and split where-clauses, and writes the file under EXP2TXT_LOCALDIR. It then stores
 * the normalized FILENAME with state 1. fwFtpUploadExpTxt reads upload rows and rebuilds the local
 * path from EXP2TXT_LOCALDIR plus FILENAME. It mirrors that file's folder under EXP2TXT_FTPDIR,
 * then deletes the local file and any emptied folders. Failures inside each row's work step are
 * written through logExpErr or logExpFtpErr, and the loop continues.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.service.file.PdfService;
import cn.draridex.framework.service.file.TxtService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxtUtil {
	
	public static final String  txtFilesPath;

	private static final Logger LOGGER = LoggerFactory.getLogger(RepUtil.class);

	private static final CommDAO commDAO;
	
	static {
		//获取系统目录
		String path = RepUtil.class.getResource("/").getPath();
		// The leading character is dropped and the path is cut just after the first "web". For
		// example, "/D:/app/web/WEB-INF/classes/" gives "D:/app/web", and then
		// "D:/app/web/txtFiles".
		String webPath = path.substring(1, path.indexOf("web") + "web".length());
		txtFilesPath = webPath + "/txtFiles";
		
		// Shared by every database call in this class, and looked up once by bean name during
		// class loading.
		commDAO = Util.getBean("commDAO");
	}
	
	/**
	 * 记录错误信息
	 * @param expId
	 * @param numDate
	 * @param msg
	 */
	private static void logExpErr(String expId, Long numDate, String msg) {
    	// Marks the export job failed (STATE -1) with the failure time and message, then logs the
    	// message at error level.
    	Map<String, Object> errMap =  new HashMap<String, Object>();
    	errMap.put("EXPID", expId);
    	errMap.put("STATE", "-1");
    	errMap.put("ETIME", numDate);
    	errMap.put("MSG", msg);
    	commDAO.update("FW_CONFIG.FW_REPORT_EXP2TXT_U", errMap);
    	if (LOGGER.isErrorEnabled()) {
    		LOGGER.error(msg);
    	}
	}
	
	/**
	 * 删除本地临时文件
	 * @param localPath 本地全路径
	 * @param relativePath 本地相对路径
	 */
	private static void deleteLocalTxtFile(String localPath, String relativePath) {
		File localFile = new File(localPath);
		String[] parentDirs = relativePath.split("/");
		// A missing file is not treated as an error, and the folder cleanup still runs.
		if (localFile.exists()) {
			localFile.delete();
		}
		
		//从后向前尝试删除空目录
		File dir = localFile;
		// Climbs one parent per non-empty segment of relativePath, so it never rises above the
		// local base directory. For example, "/rep/sub/" splits into "", "rep" and "sub". The
		// empty part is skipped, so at most the sub and rep folders are removed, and the climb
		// stops at the first folder that still has entries.
		for (String parentDir : parentDirs) {
			if (parentDir.equals("")) {
				continue;
			}
			dir = dir.getParentFile();
			if (dir.exists() && dir.list().length > 0) {
				break;
			}
			if (dir.exists() && dir.list().length == 0) {
				dir.delete();
			}
		}
	}
    
    private static void logExpFtpErr(String expId, Long numDate, String msg) {
    	Map<String, Object> errMap =  new HashMap<String, Object>();
    	errMap.put("EXPID", expId);
    	errMap.put("STATE", "-1");
    	// Sets both the export STATE and FTPSTATE to -1.
    	errMap.put("FTPSTATE", "-1");
    	errMap.put("FTPTIME", numDate);
    	// Keeps only the first 200 characters of FTPMSG, and a null message is stored as is.
    	if (msg != null && msg.length() > 200) {
    		msg = msg.substring(0, 200);
    	}
    	errMap.put("FTPMSG", msg);
    	commDAO.update("FW_CONFIG.FW_REPORT_EXP2TXT_U4", errMap);
    	if (LOGGER.isErrorEnabled()) {
    		LOGGER.error(msg);
    	}
	}
    
    /**
     * FTP上传本地TXT文件
     * @throws AppException
     */
    public static void fwFtpUploadExpTxt () throws AppException {
    	Map<String, Object> pMap = new HashMap<String, Object>();
        List<Map<String, Object>> uploadList = commDAO.select("FW_CONFIG.FW_REPORT_EXP2TXT_Q2", pMap);
        // Returning here means no FTP client is created when nothing is pending.
        if (uploadList.size() == 0) {
        	return;
        }
        // One client serves every row, and the outer finally closes it whether the loop finishes
        // or throws.
        FtpClientUtil ftp = new FtpClientUtil(ConfUtil.getParam("EXP2TXT_FTPIP"), 
        		ConfUtil.getParam("EXP2TXT_FTPPORT"), ConfUtil.getParam("EXP2TXT_FTPUSER"), ConfUtil.getParam("EXP2TXT_FTPPWD"));
        try {
        	for (Map<String, Object> upload : uploadList) {
        		String strDate = null;
				Long numDate = null;
        		String expId = null;
        		FileInputStream fis = null;
        		
        		//获取本地TXT目录，统一分隔符为/
        		String localDir = ConfUtil.getParam("EXP2TXT_LOCALDIR", "").replace("\\", "/");
        		//获取系统时间
    			strDate  = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    			// This row's attempt time as a 14-digit number, written to FTPTIME on both success
    			// and failure.
    			numDate = Long.valueOf(strDate);
    			
    			expId = (String)upload.get("EXPID");
    			// A null FILENAME throws on the next line, outside the inner try, so it ends the
    			// whole batch through the outer catch.
    			String fileName = (String)upload.get("FILENAME");
    			//根据\或/统一替换成/，避免文件传递出现问题
    			fileName = fileName.replace("\\", "/");
    			
        		if (!fileName.startsWith("/")) {
        			fileName = "/" + fileName;
        		}
        		
        		// For example, "rep\a.txt" becomes "/rep/a.txt", giving txtName "a.txt" and
        		// relativePath "/rep/" with both slashes. The file is then read from localDir +
        		// "/rep/a.txt" and sent to ftpDir + "/rep/".
        		String txtName = fileName.substring(fileName.lastIndexOf("/") + 1);
				String relativePath = fileName.substring(0, fileName.lastIndexOf("/") + 1);
				if (localDir.endsWith("/")) {
        			localDir = localDir.substring(0, localDir.length() - 1);
        		}
				//获取FTP的TXT存放目录，统一分隔符并去掉末尾的/
        		String ftpDir = ConfUtil.getParam("EXP2TXT_FTPDIR", "").replace("\\", "/");
        		// An empty EXP2TXT_FTPDIR becomes "/" and then "", so relativePath alone is used
        		// as the server path.
        		if (!ftpDir.startsWith("/")) {
        			ftpDir = "/" + ftpDir;
        		}
        		if (ftpDir.endsWith("/")) {
        			ftpDir = ftpDir.substring(0, ftpDir.length() - 1);
        		}
    			try {
					ftp.setDestPath(ftpDir + relativePath);
					ftp.uploadFile(localDir + relativePath + txtName);
					// The local copy is removed after uploadFile returns, and the catch below also
					// attempts removal, so each row's local file is deleted whether the upload
					// worked or not.
					deleteLocalTxtFile(localDir + relativePath + txtName, relativePath);
					//修改上传状态
		        	Map<String, Object> updateMap = new HashMap<String, Object>();
			    	updateMap.put("EXPID", expId);
			    	updateMap.put("FTPSTATE", "1");
			    	updateMap.put("FTPMSG", "");
			    	updateMap.put("FTPTIME", numDate);
		        	// FTPSTATE 1 with an empty FTPMSG marks the row as uploaded.
		        	commDAO.update("FW_CONFIG.FW_REPORT_EXP2TXT_U2", updateMap);
				} catch (Exception e) {
					// Errors for one row are recorded, and the loop continues with the next row.
					logExpFtpErr(expId, numDate, e.getClass().getName() + " " + e.getLocalizedMessage());
					//FTP异常删除本地txt
					deleteLocalTxtFile(localDir + relativePath + txtName, relativePath);
					if (LOGGER.isDebugEnabled()) {
						e.printStackTrace();
					}
				} finally {
					if (fis != null) {
		    			try {
							fis.close();
						} catch (IOException e) {
							if (LOGGER.isDebugEnabled()) {
								e.printStackTrace();
							}
						}
		    		}
				}
        	}
		} catch (Exception e) {
			if (LOGGER.isDebugEnabled()) {
				e.printStackTrace();
			}
			// Wraps anything that escapes the per-row handling, which ends the remaining rows.
			throw new AppException("FTP上传TXT文件失败", e);
		} finally {
			try {
				if (ftp != null) {
					ftp.close();
				}
			} catch (IOException e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("关闭FTP连接异常");
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * 自动导出报表TXT文件
     */
    public static void fwReportExp2Txt() {
    	Map<String, Object> pMap = new HashMap<String, Object>();
        List<Map<String, Object>> expList = commDAO.select("FW_CONFIG.FW_REPORT_EXP2TXT_Q", pMap); 
        // One timestamp for the whole run, used both in generated file names and as ETIME.
        String strDate = DateUtil.CurDate.YYYYMMDDHHmmss.getDate();
        Long numDate = Long.valueOf(strDate);
        for (Map<String, Object> exp : expList) {
        	String expId = null;
        	TxtService txtService = new TxtService();
			try {
				expId = (String)Util.nvl(exp.get("EXPID"));
            	String reportId =  (String)Util.nvl(exp.get("REPORTID"));
            	String filename = (String)Util.nvl(exp.get("FILENAME"));
            	String hashdata = (String)Util.nvl(exp.get("HASHWHERE"));
            	String listdata = (String)Util.nvl(exp.get("LISTWHERE"));
            	// Each where-clause string is split on a literal "|", so "A=1|B=2" gives {"A=1",
            	// "B=2"}.
            	String[] hashWhereCls = hashdata.split("\\|");
            	String[] listWhereCls = listdata.split("\\|");
            	IDTO txtdto = new DTO();
            	txtdto.setValue(PdfService.KEY_CONFIGID, reportId);
            	txtdto.setValue(PdfService.KEY_HASHWHERECLS, hashWhereCls);
            	txtdto.setValue(PdfService.KEY_LISTWHERECLS, listWhereCls);
            	
            	String autoFilename = null;
            	// With no configured name, report "R1" and job "E9" give "R1_E9_" plus the run
            	// timestamp plus ".txt".
            	if("".equals(filename)){
            		autoFilename = reportId + "_" + expId + "_" + strDate + ".txt";
            	}else{
            		autoFilename = filename;
            	}
            	//获取配置的导出目录
        		String txtDir = ConfUtil.getParam("EXP2TXT_LOCALDIR", "");
        		if (txtDir.equals("")) {
        			// Thrown inside the row's try, so each row is logged as failed and the loop
        			// continues.
        			throw new AppException("没有配置TXT文件自动导出目录参数");
        		}
        		txtDir = txtDir.replace("\\", "/");
        		autoFilename = autoFilename.replace("\\", "/");
        		if (txtDir.endsWith("/")) {
        			txtDir = txtDir.substring(0, txtDir.length() - 1);
        		}
        		// After this the name always starts with "/" and the directory never ends with
        		// one, so joining them gives exactly one separator.
        		if (!autoFilename.startsWith("/")) {
        			autoFilename = "/" + autoFilename;
        		}
        		String txtPath = txtDir + autoFilename;
            	// Creates any missing folders in the path before the export writes the file.
            	new File(txtPath).getParentFile().mkdirs();//创建文件夹
            	File f = txtService.exportFile(txtdto, txtPath);
            	//更新导出状态
            	Map<String, Object> updateMap = new HashMap<String, Object>();
            	updateMap.put("EXPID", expId);
            	if("".equals(filename)){
                	// The stored name keeps its leading "/" and is relative to EXP2TXT_LOCALDIR,
                	// which the upload job prepends again.
                	updateMap.put("FILENAME", autoFilename);
            	}else{
                	updateMap.put("FILENAME", autoFilename);
            	}
            	updateMap.put("STATE", "1");
            	updateMap.put("MSG", "");
            	updateMap.put("ETIME", numDate);
            	commDAO.update("FW_CONFIG.FW_REPORT_EXP2TXT_U", updateMap);
			} catch (Exception e) {
				// Any failure in this row marks the job failed with the run timestamp, and the
				// loop moves to the next row.
				logExpErr(expId, numDate, e.getClass().getName() + " " + e.getLocalizedMessage());
			}
        }
    }
}
