/*
 * Two static helpers shared by import and export code. One turns a JSON object text mapping
 * dictionary names to conditions into a map, returning null for empty input. The other closes an
 * import/export object and logs an IOException instead of throwing it.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.util.Util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 导入导出的公共方法
 */
public class FileService {
	private static final Logger LOG = Logger.getLogger(FileService.class);

	/**
	 * 动态字典条件：JSON对象（字典名->条件）转为Map，空时为null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> extractDictWhereCls(String dynDictWhereCls) {
		if (Util.isEmpty(dynDictWhereCls)) {
			return null;
		}
		return (Map<String, String>) JSONUtilities.parseJSON(dynDictWhereCls);
	}

	/**
	 * 释放导入导出对象，null时不处理
	 */
	public static void release(Closeable impexp) {
		if (impexp == null) {
			return;
		}
		try {
			impexp.close();
		} catch (IOException e) {
			LOG.warn("释放导入导出对象出错", e);
		}
	}
}
