/*
 * Spring service for .xls files; subclasses change the format by overriding createWorkbook and
 * getExtName, as Excel2007Service does. Each public method builds an ExcelImpExp from a config,
 * fills an ImpExpParameter from the dto and stamps it with getExtName. It then delegates the work
 * and releases the ExcelImpExp in finally, whether or not the work succeeds.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IExportService;
import cn.draridex.framework.comm.iface.IUploadWork;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Excel 2003（.xls）导入导出：按导入导出配置导出、导出表格、导入
 */
@Service
public class ExcelService implements IExportService {

	@Autowired
	private GltService gltService;

	/** 新建工作簿 */
	protected Workbook createWorkbook() {
		return new HSSFWorkbook();
	}

	/** 文件扩展名 */
	protected String getExtName() {
		// The extension names the export temp files and is recorded as the file type on import, so
		// it must match the format createWorkbook produces.
		return ".xls";
	}

	/**
	 * 按导入导出配置（configId）及条件（hashWhereCls、listWhereCls、dynDictWhereCls）导出
	 */
	@Override
	public File exportFile(IDTO dto) throws AppException {
		ExcelImpExp impexp = new ExcelImpExp(getConfig(dto));
		try {
			// prepareData receives the whole dto before the parameter is built; exportGlt does not
			// take this step.
			impexp.prepareData(dto);
			ImpExpAbstract.ImpExpParameter parameter = ImpExpAbstract.getParameter(dto);
			parameter.extName = getExtName();
			return impexp.exportExcel(parameter, createWorkbook());
		} finally {
			FileService.release(impexp);
		}
	}

	/**
	 * 导出表格（configId为表格ID，dsId为数据源）：表格导出的各列及其行，条件为listWhereCls
	 */
	@SuppressWarnings("unchecked")
	public File exportGlt(IDTO dto) throws AppException {
		Glt glt = gltService.getGlt((String) dto.getValue(PdfService.KEY_CONFIGID), (String) dto.getValue("dsId"));
		ImpExpConfig config = new ImpExpConfig();
		// This config is assembled from the table definition instead of being loaded by configId.
		// It takes the table's SQL, its dictionaries and, from lastRow, its export columns, and
		// leaves renders[0] empty.
		config.setSqlStr(new String[] { glt.getSelectStr() });
		config.setDictInfo(glt.getDict());
		config.renders = new Map[][] { new Map[0], GltService.lastRow(glt) };
		ExcelImpExp impexp = new ExcelImpExp(config);
		try {
			ImpExpAbstract.ImpExpParameter parameter = ImpExpAbstract.getParameter(dto);
			// Clears hashWhereCls and any addData from the dto and forces the table's own data
			// source, so only listWhereCls from the dto filters the rows.
			parameter.hashWhereCls = null;
			parameter.addData = new HashMap<String, Object>();
			parameter.dsId = glt.getDsId();
			parameter.isRemoveHtmlTag = true;
			parameter.extName = getExtName();
			return impexp.exportExcel(parameter, createWorkbook());
		} finally {
			FileService.release(impexp);
		}
	}

	/**
	 * 按导入导出配置（configId）导入文件首个工作表的各行，连同dto的数据交work处理
	 */
	public Object importFile(InputStream inputStream, IDTO dto, IUploadWork work) throws AppException {
		ExcelImpExp impexp = new ExcelImpExp(getConfig(dto));
		try {
			ImpExpAbstract.ImpExpParameter parameter = ImpExpAbstract.getParameter(dto);
			parameter.extName = getExtName();
			return impexp.importFile(inputStream, parameter, work);
		} finally {
			FileService.release(impexp);
		}
	}

	private static ImpExpConfig getConfig(IDTO dto) {
		// configId is read under PdfService.KEY_CONFIGID, the same key exportGlt uses for the
		// table ID.
		String configId = (String) dto.getValue(PdfService.KEY_CONFIGID);
		ImpExpConfig config = ImpExpAbstract.getExpImpConfig(configId);
		if (config == null) {
			// An unknown configId fails before any ExcelImpExp is built.
			throw new AppException("未找到ID为{0}的导入导出配置", configId);
		}
		return config;
	}
}
