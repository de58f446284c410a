/*
 * Resolves a stored attachment row by ZLID and returns it as a local File. exportFile loads the
 * row, copies UPLOADTYPE, FILENAME and FILEPATH onto the DTO, and dispatches on the type: web
 * files are read from the servlet download directory and copied to a temp file, ftp files are
 * downloaded through FtpClientUtil.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IExportService;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.FtpClientUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UploadAttachExportService implements IExportService{
	protected static final Logger log = Logger.getLogger(UploadAttachExportService.class);
	@Autowired 
	CommDAO commDAO;
	@Override
	public File exportFile(IDTO dto) throws AppException {
		Map<String,Object> pMap=new HashMap<String,Object>();
		// ZLID is required and a missing row raises an AppException, while a row whose UPLOADTYPE
		// is neither web nor ftp falls through and returns null.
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
				return exportWebFile(dto);
			}else if("ftp".equals(uploadType)){
				return exportFtpFile(dto);
			}
		}else{
			throw new AppException("您下载的资料不存在,请核实!");
		}
		
		return null;
	}

	/**
	 * ftp方式下载资料
	 * @param dto
	 * @return
	 * @throws AppException
	 */
	public File exportFtpFile(IDTO dto)throws AppException{
 		// Settings come from the COMM_FTP* parameters; the client is closed in finally either way,
 		// and any download failure gets one generic message.
 		FtpClientUtil ftp = new FtpClientUtil(ConfUtil.getParam("COMM_FTPIP"),ConfUtil.getParam("COMM_FTPPORT"),ConfUtil.getParam("COMM_FTPUSER"),ConfUtil.getParam("COMM_FTPPWD"));
		File localFile = null;
		String filename=(String)dto.getValue("FILENAME");
		String path=(String)dto.getValue("FILEPATH");
		try {
			localFile = ftp.downFile(path, filename);
		} catch (Exception e) {
			throw new AppException("下载ftp文件失败，请检查系统参数配置和ftp服务器状态!");
		} finally{
			try {
				if(ftp != null){
					ftp.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return localFile;
	}
	
	public File exportWebFile(IDTO dto)throws AppException{

		String path=(String)dto.getValue("FILEPATH");
		if(!Util.isEmpty(path)&&!path.startsWith("/")){
			path="/"+path;
		}
		
		// Both parts get a leading slash so they join into a context-relative path, e.g. "dl" and
		// "123" give "/dl/123".
		String defaultPath = ConfUtil.getParam("COMM_DEFAULTDOWNLOAD","hnisiDownload");
		defaultPath=defaultPath.replace("\\", "/");
		if(!defaultPath.startsWith("/")){
			defaultPath="/"+defaultPath;
		}
		String dir = ServletActionContext.getServletContext().getRealPath(defaultPath+path);
		String filename=(String)dto.getValue("FILENAME");
		
		File localFile = new File(dir, filename);
		
		// Fallback when the file is not at the first location: the classpath root, e.g.
		// "/app/WEB-INF/classes/", has its WEB-INF/classes part replaced by the same relative
		// path, giving "/app/dl/123/".
		if(!localFile.exists()){
			String realpath = UploadAttachExportService.class.getResource("/").getPath();   
			realpath=realpath.replaceAll("/WEB-INF/classes", defaultPath+path);
			log.info("localFile realpath::::"+realpath+filename);
			localFile = new File(realpath, filename);
		}
		
		
		File file = null;
		try {
			// The copy target is a relative path, so it lands in the process working directory;
			// its name is the GBK bytes of the stored filename reread as ISO-8859-1, one char per
			// byte.
			file = new File(new String(filename.getBytes("GBK"),"ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			throw new AppException("转换文件名出错");
		}
		if (localFile.exists()) {
			try {
				copyTemp(localFile, file);
			} catch (Exception e) {
				throw new AppException("下载文件失败");
			}
			return file;
		} else {
			throw new AppException("您下载的文件不存在!");
		}
		
		
	}
	
	/**
	 * Streams f1 into f2 in 20000-byte chunks until read returns -1; f2 is created or overwritten.
	 */
	public void copyTemp(File f1, File f2) throws Exception {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		fis = new FileInputStream(f1);
		fos = new FileOutputStream(f2);

		byte[] buffer = new byte[20000];
		int len;
		while((len = fis.read(buffer)) != -1){
			fos.write(buffer, 0, len);
		}
		if(fis != null){
			fis.close();
		}
		if(fos != null){
			fos.close();
		}
	}
	
	
}
