/*
 * Import sink that saves rows into the local database through the save method of the
 * fileDataService bean. The single-batch doWork writes the config's file type into hashData and
 * returns what save returns. The list form calls it once per batch, each with its own copy of
 * hashData, and collects the results in batch order.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IUploadHandler;
import cn.draridex.framework.comm.iface.IUploadWork;
import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地导入处理：导入的数据交FileDataService.save写入本库（经webservice写入的见FileWebServiceDAO）
 */
public class LocalUploadWork implements IUploadWork, IUploadHandler {

	/**
	 * 保存一组导入数据，导入批号由系统生成，返回导入批号
	 */
	@Override
	public Object doWork(ImpExpConfig config, Map<String, Object> hashData, Enumeration<Map<String, Object>> enumeration) throws AppException {
		hashData.put("fileType", config.getFileType());
		return Util.getBean("fileDataService", IFileDataService.class).save(config.getId(), hashData, enumeration, true);
	}

	/**
	 * 依次保存各组导入数据，返回各组的导入批号
	 */
	@Override
	public Object doWork(ImpExpConfig config, Map<String, Object> hashData, List<Enumeration<Map<String, Object>>> enumeration) {
		List<Object> drphs = new ArrayList<Object>();
		for (Enumeration<Map<String, Object>> rows : enumeration) {
			// A fresh copy per batch keeps the fileType entry, and anything save changes in the
			// map, from carrying over into the next batch.
			drphs.add(doWork(config, new HashMap<String, Object>(hashData), rows));
		}
		return drphs;
	}

	@Override
	public void close() {
		// 不持有资源
	}
}
