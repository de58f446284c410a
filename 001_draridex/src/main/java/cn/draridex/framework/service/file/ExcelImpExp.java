/*
 * Moves tabular data between Excel sheets and the ImpExpAbstract pipeline. exportExcel writes the
 * string tables from exportTables into a new sheet of the caller's workbook and saves it to a temp
 * file. importFile reads the first sheet into maps keyed by field name and passes them, with any
 * extra data, to an IUploadWork. The workbook that is passed in, or the one detected by
 * WorkbookFactory, decides the format.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IUploadWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel导入导出（2003、2007格式由所给工作簿决定）
 */
public class ExcelImpExp extends ImpExpAbstract {

	public ExcelImpExp(ImpExpConfig config) {
		super(config);
	}

	/**
	 * 导出到工作簿的一个工作表：各表依次写入，表间空一行；写入扩展名为parameter.extName的临时文件
	 */
	public File exportExcel(ImpExpParameter parameter, Workbook workbook) throws AppException {
		try {
			Sheet sheet = workbook.createSheet();
			int r = 0;
			// Every value is written as a string cell.
			for (List<String[]> table : exportTables(parameter)) {
				for (String[] values : table) {
					Row row = sheet.createRow(r++);
					for (int j = 0; j < values.length; j++) {
						row.createCell(j).setCellValue(values[j]);
					}
				}
				// Skips one row after each table, so tables of 3 and 2 rows fill rows 0-2 and 4-5.
				r++;
			}
			// Nothing here deletes the temp file; it is handed to the caller.
			File file = File.createTempFile("EXCEL", parameter.extName);
			OutputStream out = new FileOutputStream(file);
			try {
				workbook.write(out);
			} finally {
				out.close();
				// Closing in finally releases the stream and the workbook even when writing fails.
				workbook.close();
			}
			return file;
		} catch (IOException e) {
			throw new AppException("导出Excel出错：" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 导入首个工作表：首行为标题，其后各行（空行除外）按列表列的顺序取字段名（未配置列表列时以标题为字段名），
	 * 连同附加数据交work处理
	 */
	@Override
	public Object importFile(InputStream inputStream, ImpExpParameter parameter, IUploadWork work) throws AppException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		DataFormatter formatter = new DataFormatter();
		try {
			Workbook workbook = WorkbookFactory.create(inputStream);
			Sheet sheet = workbook.getSheetAt(0);
			// renders[1] lists the configured columns; when it is empty, the header row supplies
			// the names.
			Map<String, Object>[] cols = impExpConfig.renders[1];
			Row header = sheet.getRow(sheet.getFirstRowNum());
			// getLastCellNum is one past the last cell index, so a header with cells 0 to 4 gives
			// 5 names.
			String[] names = new String[cols.length > 0 ? cols.length : header.getLastCellNum()];
			for (int j = 0; j < names.length; j++) {
				// Configured names are matched by column position, not by header text.
				names[j] = cols.length > 0 ? (String) cols[j].get("name") : formatter.formatCellValue(header.getCell(j)).trim();
			}
			// Data starts right after the first physical row, so a header on row 2 means data
			// begins at row 3.
			for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				Map<String, Object> data = new HashMap<String, Object>();
				for (int j = 0; row != null && j < names.length; j++) {
					String v = formatter.formatCellValue(row.getCell(j));
					// Blank cells are left out of the map rather than stored as "". A row with no
					// non-blank cells, or a missing row, is dropped.
					if (v.length() > 0) {
						data.put(names[j], v);
					}
				}
				if (!data.isEmpty()) {
					rows.add(data);
				}
			}
			workbook.close();
		} catch (IOException e) {
			throw new AppException("读取Excel出错：" + e.getLocalizedMessage(), e);
		}
		// Records the file extension on the config before work runs.
		impExpConfig.setFileType(parameter.extName);
		Map<String, Object> hashData = new HashMap<String, Object>();
		if (parameter.addData != null) {
			// Copied into a new map so changes that work makes to hashData do not reach
			// parameter.addData.
			hashData.putAll(parameter.addData);
		}
		return work.doWork(impExpConfig, hashData, Collections.enumeration(rows));
	}
}
