/*
 * Delegates upload processing to a handler class named by configuration. Each call reads the class
 * name from Environment, loads it with this class's class loader, creates an instance through its
 * no-argument constructor and forwards the arguments. Any failure while loading, instantiating or
 * running the handler is rethrown as AppException with the original as cause.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IUploadHandler;
import cn.draridex.framework.comm.iface.IUploadWork;
import cn.draridex.framework.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public class CusUploadWork implements IUploadWork {
	private static final Logger LOGGER=LoggerFactory.getLogger(CusUploadWork.class);
	/**
	 * The debug level is sampled once when the instance is built, so later level changes do not
	 * affect this object.
	 */
	private final boolean isDebugEnabled = LOGGER.isDebugEnabled();

	@Override
	public void close() throws IOException {
		if(isDebugEnabled)LOGGER.debug("释放上传资源.");
	}

	@Override
	public Object doWork(ImpExpConfig config, Map<String, Object> hashData,Enumeration<Map<String, Object>> enumeration) throws AppException {
		if(isDebugEnabled)LOGGER.debug("调用自定义上传Handler.");
		String uploadHandlerName=Environment.getUploadHandler();
		if(Util.isEmpty(uploadHandlerName))throw new AppException("上传处理出错，参数CUS_UPLOAD_HANDLER未定义!");
		IUploadHandler uploadHandler=null;
		try{
			Class<?> uploadHandlerClass=ClassUtils.forName(uploadHandlerName, getClass().getClassLoader());
			// A new handler instance is created on every call and none is reused.
			uploadHandler=(IUploadHandler) uploadHandlerClass.newInstance();
			return uploadHandler.doWork(config, hashData, enumeration);
		}catch(Exception e){
			throw new AppException("上传处理出错，详细："+e.getLocalizedMessage(), e);
		}
	}
	/**
	 * Same flow as the single-enumeration overload, but passes the list of enumerations to the
	 * handler's matching overload.
	 */
	@Override
	public Object doWork(ImpExpConfig config, Map<String, Object> hashData,List<Enumeration<Map<String, Object>>> enumeration) {
		if(isDebugEnabled)LOGGER.debug("调用自定义上传Handler.");
		String uploadHandlerName=Environment.getUploadHandler();
		if(Util.isEmpty(uploadHandlerName))throw new AppException("上传处理出错，参数CUS_UPLOAD_HANDLER未定义!");
		IUploadHandler uploadHandler=null;
		try{
			Class<?> uploadHandlerClass=ClassUtils.forName(uploadHandlerName, getClass().getClassLoader());
			uploadHandler=(IUploadHandler) uploadHandlerClass.newInstance();
			return uploadHandler.doWork(config, hashData, enumeration);
		}catch(Exception e){
			throw new AppException("上传处理出错，详细："+e.getLocalizedMessage(), e);
		}
	}

}
