/*
 * Reuses every ExcelService flow unchanged, overriding only the workbook it creates (XSSF) and the
 * extension given to exported and imported files.
 */
package cn.draridex.framework.service.file;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * Excel 2007（.xlsx）导入导出
 */
@Service
public class Excel2007Service extends ExcelService {

	@Override
	protected Workbook createWorkbook() {
		return new XSSFWorkbook();
	}

	@Override
	protected String getExtName() {
		return ".xlsx";
	}
}
