/*
 * Exports a configured set of tables to a text file. It loads the config named in the dto, reads
 * dsId through prepareData, and renders each table as lines of |-joined values followed by a blank
 * line. The whole string is then written as UTF-8.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 按导入导出配置导出TXT：单头及各列表各为标题行及数据行，列以“|”分隔，表间空一行，UTF-8编码
 */
public class TxtService extends ImpExpAbstract {

	public TxtService() {
		super(null);
	}

	/**
	 * 按dto中的configId及条件（hashWhereCls、listWhereCls、dynDictWhereCls）导出到文件txtPath
	 */
	public File exportFile(IDTO dto, String txtPath) throws AppException {
		// getExpImpConfig returns null for an unknown config id, and exportTables then throws
		// AppException.
		impExpConfig = getExpImpConfig((String) dto.getValue(PdfService.KEY_CONFIGID));
		prepareData(dto);
		StringBuilder txt = new StringBuilder();
		for (List<String[]> table : exportTables(getParameter(dto))) {
			for (String[] values : table) {
				for (int j = 0; j < values.length; j++) {
					txt.append(j > 0 ? "|" : "").append(Util.nvl(values[j]));
				}
				txt.append(Environment.LINE_SEPARATOR);
			}
			txt.append(Environment.LINE_SEPARATOR);
		}
		// writeStringToFile replaces any existing content at txtPath.
		File file = new File(txtPath);
		try {
			FileUtils.writeStringToFile(file, txt.toString(), "UTF-8");
		} catch (IOException e) {
			throw new AppException("写入TXT文件出错：" + e.getLocalizedMessage(), e);
		}
		return file;
	}
}
