/*
 * Stores uploaded files and keeps an attachment row for each one. Web uploads are copied under the
 * servlet download directory, FTP uploads are staged in a temp folder, sent through FtpClientUtil
 * and removed locally; both then upsert the row via updateAttachList. Stream uploads instead hand
 * each file to commService.doService. deleteAttach reverses a web or ftp upload by reading the
 * row, removing the stored file and deleting the row. FILENAMES must hold one name per uploaded
 * file, in the same order.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppDataException;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.exception.AppMsgException;
import cn.draridex.framework.comm.exception.AppValidateException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.service.CommService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.FtpClientUtil;
import cn.draridex.framework.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UploadAttachService {
	private static final Logger LOGGER = LoggerFactory.getLogger(UploadAttachService.class);

	@Autowired
	IDAO commDAO;
	@Autowired
	CommService commService;
	/**
	 * 上传附件到web服务器
	 * @param uploadFile
	 * @param dto
	 * @throws AppException
	 */
	public void uploadAttachToWeb(File[] uploadFile, IDTO dto) {
		String [] filenames = (String[]) dto.getValue("FILENAMES");
		String destPath = (String) dto.getValue("_uploadPath");
		String ywlsh = (String) dto.getValue("ywlsh");//唯一标示
		String defaultPath = ConfUtil.getParam("COMM_DEFAULTDOWNLOAD","hnisiDownload");
		// destPath becomes _uploadPath with forward slashes, framed by slashes, plus ywlsh:
		// "docs\x" and "123" give "/docs/x/123", no _uploadPath gives "/123"; this relative value
		// is stored as FILEPATH.
		if(!Util.isEmpty(destPath)) {
			destPath = destPath.replace("\\", "/");
			if(!destPath.startsWith("/")) {
				destPath ="/"+destPath;
			}
			if(!destPath.endsWith("/")){
				destPath=destPath+"/";
			}
			destPath += ywlsh;
		}else {
			destPath = "/" + ywlsh;
		}
		
		
		defaultPath = defaultPath.replace("\\", "/");
		if(!defaultPath.startsWith("/")){
			defaultPath="/"+defaultPath;
		}
		String path = ServletActionContext.getServletContext().getRealPath(defaultPath+destPath);
		// Each save target must resolve inside this root, so a filename or _uploadPath with ../
		// climbing out of the download directory is rejected before anything is written.
		File rootDir = new File(ServletActionContext.getServletContext().getRealPath(defaultPath));
		
		for(int i = 0; i < uploadFile.length; i++) {
			Map<String, Object>  fileInfo = new HashMap<String, Object>();
			String filename = filenames[i];
			File file = uploadFile[i];
			File savefile = new File(new File(path), filename);
			if(!isWithinDir(rootDir, savefile)){
				throw new AppException("上传文件失败:文件路径无效");
			}
			if(!savefile.getParentFile().exists()){
				savefile.getParentFile().mkdirs();
			}
			
			try {
				// A zero-length upload becomes an empty file instead of a copy; on failure the
				// target is deleted, but rows already written for earlier files in the loop stay.
				if(file.length()>0){
					FileUtils.copyFile(file, savefile);
				}else{
					savefile.createNewFile();
				}
			} catch (Exception e) {
				savefile.delete();
				throw new AppException("上传文件失败:" + e.getMessage());
			}
			
			fileInfo.put("BAE007", ywlsh);
			fileInfo.put("FILENAME", filename);
			fileInfo.put("UPLOADTYPE", "web");
			fileInfo.put("FILEPATH", destPath);
			fileInfo.put("FILETYPE", filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf(".")));
			fileInfo.put("FTPSERVER", "");
			fileInfo.put("AAE011", dto.getUserInfo().getOperID());
			// AAE036 is the current time parsed to a long from its YYYYMMDDHHmmss string.
			fileInfo.put("AAE036", Long.parseLong(DateUtil.CurDate.YYYYMMDDHHmmss.getDate()));
			fileInfo.put("MEMO", dto.getValue("MEMO"));
			
			this.updateAttachList(fileInfo);
		}		

	}
	/**
	 * ftp方式上传
	 * @param uploadFile
	 * @param dto
	 * @throws AppException
	 */
	public void uploadAttachToFtp(File[] uploadFile, IDTO dto) {
		String [] filenames = (String[]) dto.getValue("FILENAMES");
		String path = ServletActionContext.getServletContext().getRealPath("/uploadAttachmentTempFolder");
		
		
		FtpClientUtil ftp = new FtpClientUtil(ConfUtil.getParam("COMM_FTPIP"),ConfUtil.getParam("COMM_FTPPORT"),ConfUtil.getParam("COMM_FTPUSER"),ConfUtil.getParam("COMM_FTPPWD"));
		
		String ywlsh = (String) dto.getValue("ywlsh");//唯一标示
		// COMM_FTPDIR gets a leading slash, loses a trailing one and gains /ywlsh: "up\" and "123"
		// give "/up/123", an empty setting gives "/123".
		String ftpDir = ConfUtil.getParam("COMM_FTPDIR","").replace("\\", "/");
		if(!ftpDir.startsWith("/")){
			ftpDir="/"+ftpDir;
		}
		if(ftpDir.endsWith("/")){
			ftpDir=ftpDir.substring(0, ftpDir.length()-1);
		}
		ftpDir +="/" + ywlsh;
		ftp.setDestPath(ftpDir);
		
		try {
			for(int i = 0; i < uploadFile.length; i++) {
				Map<String, Object>  fileInfo = new HashMap<String, Object>();
				String filename = filenames[i];
				File file = uploadFile[i];
				File savefile = new File(new File(path), filename);
				// The staged copy must stay inside the temp folder, and it is deleted in finally
				// whether or not the FTP upload worked.
				if(!isWithinDir(new File(path), savefile)){
					throw new AppException("上传ftp文件失败:文件路径无效");
				}
				if(!savefile.getParentFile().exists()){
					savefile.getParentFile().mkdirs();
				}
				try {
					if(file.length()>0){
						FileUtils.copyFile(file, savefile);
					}else{
						savefile.createNewFile();
					}
					ftp.uploadFile(savefile.getAbsolutePath());
				} catch(AppException e){
					throw e;
				}catch (Exception e) {
					throw new AppException("上传ftp文件失败，请检查系统参数配置和ftp服务器状态!");
				}finally {
					savefile.delete();	
				}
				
				fileInfo.put("BAE007", ywlsh);
				fileInfo.put("FILENAME", filename);
				fileInfo.put("UPLOADTYPE", "ftp");
				fileInfo.put("FILEPATH", ftpDir);
				fileInfo.put("FILETYPE", filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf(".")));
				fileInfo.put("AAE011", dto.getUserInfo().getOperID());
				fileInfo.put("AAE036", Long.parseLong(DateUtil.CurDate.YYYYMMDDHHmmss.getDate()));
				
				fileInfo.put("FTPSERVER", ConfUtil.getParam("COMM_FTPIP"));
				fileInfo.put("MEMO", dto.getValue("MEMO"));
				
				this.updateAttachList(fileInfo);
			}
		}catch (AppException e) {
			throw e;
		}catch(Exception e){
			throw new AppException("上传ftp文件失败，请检查系统参数配置和ftp服务器状态!");
		} finally{
			try {
				if(ftp != null){
					ftp.close();
				}
			} catch (IOException e) {
				if(LOGGER.isDebugEnabled())	{
					LOGGER.debug("关闭FTP连接异常");	
					e.printStackTrace();
				}
			}
		}
	}
	//文件流方式上传
	public void uploadAttachToStream(File[] uploadFile, IDTO dto) {
		String [] filenames = (String[]) dto.getValue("FILENAMES");
		String getFile = (String) dto.getValue("_GETFILES");
		// With _GETFILES equal to "true" nothing is stored or called: the DTO gets FILES, a list
		// of FileInfo pairing each name with its file.
		if(!Util.isEmpty(getFile)&&"true".equals(getFile)) { //另一种处理方式：直接返回文件列表
			ArrayList array =new ArrayList();
			for(int i = 0; i < uploadFile.length; i++) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setFileName(filenames[i]);
				fileInfo.setFile(uploadFile[i]);
				array.add(fileInfo);
			}
			dto.setValue("FILES", array);
			return;
		}
		for(int i = 0; i < uploadFile.length; i++){
			File f = uploadFile[i];
			FileInputStream stream = null;
			try {
				// Each file reuses the DTO keys FileStream and _FileName, so doService sees one
				// file per call; the stream is closed after each call, even when it throws.
				stream = new FileInputStream(f);
				dto.setValue("FileStream", stream);
				dto.setValue("_FileName", filenames[i]); //filename 动态根据上传文件名
				commService.doService(dto);
			}catch(Throwable e) {
				// Framework exceptions are rethrown as they are; anything else, Errors included,
				// is wrapped in an AppException with its message.
				if(e instanceof AppDataException||e instanceof AppValidateException||e instanceof AppMsgException||e instanceof AppException) {
					throw (AppException)e;
				}else {
					throw new AppException(e.getMessage(),e);
				}
			}finally {
				try {
					if(stream!=null) {
						stream.close();
					}
				}catch(IOException e) {
					if(LOGGER.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Set only after every file went through doService without error.
		dto.setValue("_commDo", "uploadAttachService.end");
	}
	/**
	 * 修改数据库信息
	 * @param fileInfo
	 * @throws AppException
	 */
	public void updateAttachList(Map<String,Object> fileInfo) {

		// Upsert: a row counted by FW_COMM_ATTACHMENT_CNT is updated, otherwise the insert comes
		// from a namespace that appends Environment.DBtype to FW_CONFIG.
		long count=commDAO.count("FW_CONFIG.FW_COMM_ATTACHMENT_CNT", fileInfo);
		if(count>0){
			commDAO.update("FW_CONFIG.FW_COMM_ATTACHMENT_US", fileInfo);
		}else{
			commDAO.update("FW_CONFIG"+Environment.DBtype+".FW_COMM_ATTACHMENT_IS", fileInfo);
		}

	}
	/**
	 * Compares canonical paths, so .. segments are resolved; appending the separator stops base
	 * "/a/b" from accepting "/a/bc/x", and the base itself or a path that fails to resolve counts
	 * as outside.
	 */
	private static boolean isWithinDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * END事件
	 * @param dto
	 */
	public void end(IDTO dto) {
		
	}
	
	
	
	/**
	 * 删除附件
	 * @param dto
	 * @throws AppException
	 */
	public void deleteAttach(IDTO dto){
		// The row is deleted whenever it exists, also for an UPLOADTYPE other than web or ftp,
		// where no file is touched.
		Map<String,Object> pMap=new HashMap<String,Object>();
		if(dto.getValue("ZLID")==null){
			throw new AppException("请传入资料id");
		}
		pMap.put("ZLID", dto.getValue("ZLID"));
		Map<String,Object> zlMap=(Map<String,Object>)commDAO.selectOne("FW_CONFIG.FW_COMM_ATTACHMENT_Q",pMap);
		if(zlMap!=null&&!zlMap.isEmpty()){
			String uploadType=(String)zlMap.get("UPLOADTYPE");
			dto.setValue("UPLOADTYPE", zlMap.get("UPLOADTYPE"));
			dto.setValue("FILENAME", zlMap.get("FILENAME"));
			dto.setValue("FILEPATH", zlMap.get("FILEPATH"));
			if("web".equals(uploadType)){
				deleteAttachFromWeb(dto);
			}else if("ftp".equals(uploadType)){
				deleteAttachFromFtp(dto);
			}
			//删除当前资料附件
			commDAO.delete("FW_CONFIG.FW_COMM_ATTACHMENT_D",pMap);
		}else{
			throw new AppException("您要删除的资料已不存在,请核实!");
		}
	}
	
	/**
	 * 删除资料文件 web方式存储
	 * @param dto
	 */
	public void deleteAttachFromWeb(IDTO dto) {

		String defaultPath = ConfUtil.getParam("COMM_DEFAULTDOWNLOAD","hnisiDownload");
		defaultPath = defaultPath.replace("\\", "/");
		if(!defaultPath.startsWith("/")){
			defaultPath="/"+defaultPath;
		}
		String path=(String)dto.getValue("FILEPATH");
		if(!Util.isEmpty(path)&&!path.startsWith("/")){
			path="/"+path;
		}
		// Same defaultPath+FILEPATH location the web upload wrote to; a missing file is left alone
		// without error.
		String dir = ServletActionContext.getServletContext().getRealPath(defaultPath+path);
		String filename=(String)dto.getValue("FILENAME");
		
		File localFile = new File(dir, filename);
		if(localFile.exists()){
			localFile.delete();
		}
		
	}
	
	/**
	 * 删除ftp形式的资料文件
	 * @param dto
	 */
	public void deleteAttachFromFtp(IDTO dto) {
		FtpClientUtil ftp = new FtpClientUtil(ConfUtil.getParam("COMM_FTPIP"),ConfUtil.getParam("COMM_FTPPORT"),ConfUtil.getParam("COMM_FTPUSER"),ConfUtil.getParam("COMM_FTPPWD"));
		
		String path=(String)dto.getValue("FILEPATH");
		String filename=(String)dto.getValue("FILENAME");
		try {
			// Failures on the server are ignored, so deleteAttach still removes the row.
			ftp.deleteFile(path, filename);
		} catch (Exception e) {
			
		}finally {
			try {
				if(ftp != null){
					ftp.close();
				}
			} catch (IOException e) {
				if(LOGGER.isDebugEnabled())	{
					LOGGER.debug("关闭FTP连接异常");	
					e.printStackTrace();
				}
			}
		}
	}
}
