/*
 * Tests PDF, Excel and TXT export and Excel import end to end, using tables and configuration rows
 * the class setup inserts once. Exports are checked by reading back the written PDF text or
 * workbook cells and then deleting the file. Imports build a small workbook in memory, pass it to
 * an Excel service, and query the batch and row tables it filled. The TXT job test points the job
 * at the Ftp helper through parameters, runs it three times with different log ids, and checks the
 * status columns, the uploaded files and the job log. The service-right switches and the server id
 * property are cleared in finally blocks, so later tests run without them.
 */
package cn.draridex.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IExportService;
import cn.draridex.framework.comm.iface.ILongProcess;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.comm.iface.IUploadWork;
import cn.draridex.framework.service.file.CusUploadWork;
import cn.draridex.framework.service.file.ExcelService;
import cn.draridex.framework.service.file.FileDataService;
import cn.draridex.framework.service.file.LocalUploadWork;
import cn.draridex.framework.service.file.PdfService;
import cn.draridex.framework.util.Util;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * PDF, Excel and TXT export, Excel import and the TXT export job. The export configuration
 * test_exp reads IE_T(ID, NAME, SEX) with a head count; the grid test_ie_glt shows NAME and SEX
 * of IE_T, its ID column not exported; the import configuration test_imp writes a batch row to
 * IE_BATCH and each sheet row to IE_IMP. SEX has the AA10 dictionary AAC004.
 */
public class ImpExpTest {

	/**
	 * Set in setUp and used by every test and helper to prepare or query rows.
	 */
	private static JdbcTemplate db;

	@BeforeClass
	public static void setUp() {
		WebApp.port();
		db = Util.getBean("jdbcTemplate");
		// These creates have no IF NOT EXISTS, so setUp expects a database without these tables.
		db.execute("create table IE_T (ID NUMBER(5) primary key, NAME VARCHAR2(20), SEX VARCHAR2(1))");
		db.update("insert into IE_T values (1, '张三', '1')");
		db.update("insert into IE_T values (2, '李四', '2')");
		// Each configuration has one statement per PART: here PART 0 holds the count query and
		// PART 1 the row query.
		String sql = "insert into FW_IMPEXP (ID, PART, SEQ, SQLSTR) values (?, ?, 1, ?)";
		String col = "insert into FW_IMPEXP_COL (ID, PART, SEQ, NAME, TITLE, DICT) values (?, ?, ?, ?, ?, ?)";
		db.update(sql, "test_exp", 0, "select count(1) CNT from IE_T");
		db.update(sql, "test_exp", 1, "select ID, NAME, SEX from IE_T");
		// The DICT of SEX makes exports print dictionary names instead of codes, so code '1' and
		// '2' appear as 男 and 女 in the checks.
		db.update(col, "test_exp", 0, 1, "CNT", "人数", null);
		db.update(col, "test_exp", 1, 1, "ID", "编号", null);
		db.update(col, "test_exp", 1, 2, "NAME", "姓名", null);
		db.update(col, "test_exp", 1, 3, "SEX", "性别", "AAC004");

		db.update("insert into FW_GLT (ID, SELECTSTR) values ('test_ie_glt', 'select ID, NAME, SEX from IE_T')");
		String gltCol = "insert into FW_GLT_COL (GLTID, SEQ, FIELD, TITLE, WIDTH, ALIGN, DICT, EXPORT) values ('test_ie_glt', ?, ?, ?, 60, ?, ?, ?)";
		// EXPORT "0" keeps ID out of grid exports, which the PDF and Excel checks confirm. With
		// titles like "基本|姓名", the part before the bar shows in the PDF text, but the Excel header
		// row holds only the part after it.
		db.update(gltCol, 1, "ID", "编号", "left", null, "0");
		db.update(gltCol, 2, "NAME", "基本|姓名", "left", null, "1");
		db.update(gltCol, 3, "SEX", "基本|性别", "right", "AAC004", "1");

		db.execute("create table IE_BATCH (DRPH VARCHAR2(20), MEMO VARCHAR2(20))");
		db.execute("create table IE_IMP (DRPH VARCHAR2(20), DRXH VARCHAR2(5), NAME VARCHAR2(20), AGE NUMBER(3))");
		// PART 0 runs once per import with MEMO from the request, and PART 1 once per sheet row.
		// The checks expect the service to fill DRPH with the returned batch key and DRXH with the
		// row number.
		db.update(sql, "test_imp", 0, "insert into IE_BATCH (DRPH, MEMO) values (#{DRPH}, #{MEMO})");
		db.update(sql, "test_imp", 1, "insert into IE_IMP (DRPH, DRXH, NAME, AGE) values (#{DRPH}, #{DRXH}, #{NAME}, #{AGE})");
		db.update(col, "test_imp", 1, 1, "NAME", "姓名", null);
		db.update(col, "test_imp", 1, 2, "AGE", "年龄", null);
	}

	/**
	 * Takes alternating names and values. For example, ("configId", "test_exp", "MAXID", "2") sets
	 * two values; an odd count fails on the missing value.
	 */
	private static IDTO dto(String... nameValues) {
		IDTO dto = new DTO();
		for (int i = 0; i < nameValues.length; i += 2) {
			dto.setValue(nameValues[i], nameValues[i + 1]);
		}
		return dto;
	}

	/**
	 * Returns the text of page 1 only, and deletes the PDF in finally even when reading fails.
	 */
	private static String pdfText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		try {
			return PdfTextExtractor.getTextFromPage(reader, 1);
		} finally {
			reader.close();
			pdf.delete();
		}
	}

	@Test
	public void pdfOfAConfigurationAndOfAGrid() throws Exception {
		PdfService pdf = Util.getBean("pdfService");
		IDTO dto = dto("configId", "test_exp", "MAXID", "2");
		dto.setValue("hashWhereCls", new String[] { "1=1" });
		// ID <= #{MAXID} takes MAXID from the same dto, so with "2" both rows of IE_T are printed.
		dto.setValue("listWhereCls", new String[] { "ID <= #{MAXID}" });
		String text = pdfText(pdf.exportFile(dto));
		for (String s : new String[] { "人数", "姓名", "性别", "张三", "李四", "男", "女" }) {
			assertTrue(s + " in " + text, text.contains(s));
		}

		dto = dto("configId", "test_ie_glt");
		dto.setValue("listWhereCls", new String[] { "ID = 2" });
		// The grid export keeps only ID 2, and the ID column is left out by its EXPORT flag.
		text = pdfText(pdf.exportGlt(dto));
		for (String s : new String[] { "基本", "姓名", "性别", "李四", "女" }) {
			assertTrue(s + " in " + text, text.contains(s));
		}
		assertFalse(text, text.contains("编号") || text.contains("张三"));
		// through ajaxAdapter.do the answer's RTN is the written file's path
		WebApp.Response r = new WebApp().login("admin", "admin123").post("/ajaxAdapter.do", "parameters",
				"[{\"serviceId\":\"pdfService\",\"method\":\"exportGlt\",\"configId\":\"test_ie_glt\",\"listWhereCls\":[\"ID = 2\"]}]",
				"shareParameters", "");
		// FHZ "1" marks success; the body is the failure message so an error answer is shown.
		assertEquals(r.body, "1", Json.at(r.body, "FHZ"));
		// RTN is a path on the local disk, so the file is read and deleted directly.
		text = pdfText(new File((String) Json.at(r.body, "RTN")));
		assertTrue(text, text.contains("李四"));
	}

	@Test
	public void pdfWhereClauseServiceNeedsItsServiceRight() throws Exception {
		// listWhereClsService names the service that gives a list's where clause (personService.greet
		// gives "prefix,name"); with CHECK_SERVICE2RIGHT it needs the service right, as at ajaxAdapter.do
		PdfService pdf = Util.getBean("pdfService");
		// Removes any right row for personService so that the first export is refused.
		db.update("delete from FW_SERVICE2RIGHT where CONFIGID = 'personService'");
		// greet joins prefix and name with a comma, giving the list clause "ID in (2,3)", which
		// keeps only the second row of IE_T.
		IDTO dto = dto("configId", "test_exp", "prefix", "ID in (2", "name", "3)");
		dto.setValue("listWhereClsService", new String[] { "personService.greet" });
		WebApp web = new WebApp().login("admin", "admin123");
		// The right check needs the logged-in operator, taken from the web session.
		dto.setUserInfo((IOperator) web.session().getAttribute("OPERATOR"));
		WebApp.param("CHECK_SERVICE2RIGHT", "true");
		try {
			try {
				pdfText(pdf.exportFile(dto));
				fail();
			} catch (AppException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("personService"));
			}
			// Exempting personService from validation lets the same request pass the second time.
			WebApp.param("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", "personService");
			String text = pdfText(pdf.exportFile(dto));
			assertTrue(text, text.contains("李四") && !text.contains("张三"));
		} finally {
			WebApp.param("CHECK_SERVICE2RIGHT", null);
			WebApp.param("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", null);
		}
	}

	@Test
	public void excelOfAGridInBothFormats() throws Exception {
		// The same grid goes through the .xls and the .xlsx bean, and each must give the same
		// cells.
		for (String[] kind : new String[][] { { "gltExcelService", ".xls" }, { "gltExcel2007Service", ".xlsx" } }) {
			IDTO dto = dto("configId", "test_ie_glt");
			dto.setValue("listWhereCls", new String[] { "1=1" });
			File file = ((IExportService) Util.getBean(kind[0])).exportFile(dto);
			assertTrue(file.getName(), file.getName().endsWith(kind[1]));
			Workbook book = WorkbookFactory.create(file);
			Sheet sheet = book.getSheetAt(0);
			// Row 0 holds only the exported titles, and the data rows show dictionary names.
			assertEquals("姓名,性别", cells(sheet.getRow(0)));
			assertEquals("张三,男", cells(sheet.getRow(1)));
			assertEquals("李四,女", cells(sheet.getRow(2)));
			book.close();
			file.delete();
		}
	}

	/**
	 * Joins the text values of a row's cells with commas; getLastCellNum is one past the last
	 * index, and every cell must be a present text cell.
	 */
	private static String cells(Row row) {
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < row.getLastCellNum(); j++) {
			sb.append(j > 0 ? "," : "").append(row.getCell(j).getStringCellValue());
		}
		return sb.toString();
	}

	/**
	 * Builds a header row, two data rows and a cell-less row between them. The book is closed
	 * after writing, so each call needs a new workbook.
	 */
	private static byte[] sheet(Workbook book) throws Exception {
		Sheet sheet = book.createSheet();
		Object[][] rows = { { "姓名", "年龄" }, { "王五", 30 }, {}, { "赵六", 41 } };
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				if (rows[i][j] instanceof Integer) {
					row.createCell(j).setCellValue((Integer) rows[i][j]);
				} else {
					row.createCell(j).setCellValue((String) rows[i][j]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out);
		book.close();
		return out.toByteArray();
	}

	/**
	 * importFile returns the batch key. The blank sheet row takes no row number: the rows after
	 * the header get DRXH 0 and 1, not 0 and 2.
	 */
	private static String importRows(ExcelService service, byte[] file, IUploadWork work, String memo) throws Exception {
		String drph = String.valueOf(service.importFile(new ByteArrayInputStream(file), dto("configId", "test_imp", "MEMO", memo), work));
		assertEquals(memo, db.queryForObject("select MEMO from IE_BATCH where DRPH = ?", String.class, drph));
		assertEquals(Arrays.asList("0 王五 30", "1 赵六 41"), db.queryForList(
				"select DRXH || ' ' || NAME || ' ' || AGE from IE_IMP where DRPH = ? order by DRXH", String.class, drph));
		return drph;
	}

	@Test
	public void excelImportThroughTheLocalAndTheCustomWorker() throws Exception {
		String xls = importRows((ExcelService) Util.getBean("excelService"), sheet(new HSSFWorkbook()), new LocalUploadWork(), "xls");
		String xlsx = importRows((ExcelService) Util.getBean("excel2007Service"), sheet(new XSSFWorkbook()), new LocalUploadWork(), "xlsx");
		// Each import gets its own batch key.
		assertFalse(xls.equals(xlsx));

		// CusUploadWork hands the rows to the class named by CUS_UPLOAD_HANDLER
		Ftp.params("CUS_UPLOAD_HANDLER", LocalUploadWork.class.getName());
		// With the handler set to LocalUploadWork, the custom worker must write the same rows.
		importRows((ExcelService) Util.getBean("excelService"), sheet(new HSSFWorkbook()), new CusUploadWork(), "cus");
		// A blank handler name makes doWork fail before it uses any argument, which is why nulls
		// can be passed.
		Ftp.params("CUS_UPLOAD_HANDLER", " ");
		try {
			new CusUploadWork().doWork(null, null, (java.util.Enumeration<Map<String, Object>>) null);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CUS_UPLOAD_HANDLER未定义"));
		}

		// the rows of a batch come back with their count and labels
		FileDataService data = Util.getBean("fileDataService");
		// exportList gives the row count as a string, then the rows: first the column labels, then
		// values as strings, so AGE 30 becomes "30".
		Object[] list = data.exportList("select NAME, AGE from IE_IMP where DRPH = ? order by DRXH", new Object[] { xls });
		assertEquals("2", list[0]);
		@SuppressWarnings("unchecked")
		List<String[]> rows = (List<String[]>) list[1];
		assertArrayEquals(new String[] { "NAME", "AGE" }, rows.get(0));
		assertArrayEquals(new String[] { "王五", "30" }, rows.get(1));
		// exportHashData gives one map per row, keyed by column label.
		List<Map<String, Object>> hash = data.exportHashData("select MEMO from IE_BATCH where DRPH = ?", new Object[] { xlsx });
		assertEquals("xlsx", hash.get(0).get("MEMO"));
	}

	@Test
	public void txtExportJobWritesUploadsAndMarksItsRows() throws Exception {
		Ftp.start();
		File local = Files.createTempDirectory("txt").toFile();
		// Points the job at the helper's port with a local staging folder and the server id S1.
		Ftp.params("EXP2TXT_FTPIP", "127.0.0.1", "EXP2TXT_FTPPORT", String.valueOf(Ftp.port), "EXP2TXT_FTPUSER", "ftpuser",
				"EXP2TXT_FTPPWD", "ftppwd", "EXP2TXT_FTPDIR", "txt", "EXP2TXT_LOCALDIR", local.getAbsolutePath(), "EXP2TXT_SERVERUID", "S1");
		// The system property matches EXP2TXT_SERVERUID, so this run does the work; S2 later makes
		// it skip.
		System.setProperty("EXP2TXT_SERVERUID", "S1");
		// Every row exports test_exp with head clause 1=1 and its own list clause.
		String row = "insert into FW_REPORT_EXP2TXT (EXPID, REPORTID, FILENAME, HASHWHERE, LISTWHERE) values (?, 'test_exp', ?, '1=1', ?)";
		// The Java literal holds one backslash; the stored name later reads "/out/a.txt", with
		// slashes and a leading slash.
		db.update(row, "T1", "out\\a.txt", "ID = 1");
		// With no file name, the job makes one from the report id and EXPID: the first 13
		// characters are "/test_exp_T2_".
		db.update(row, "T2", null, "ID = 2");
		ILongProcess job = Util.getBean("longTransRepExp2Txt");
		IDTO dto = new DTO();
		// These keys mark the job log; the detail row is later found under LOGID 77 with K1 and
		// J1.
		dto.setValue("_logId", 77L);
		dto.setValue("_longTransID", "J1");
		dto.setValue("_longTransKey", "K1");
		job.execute(dto);

		// STATE and FTPSTATE are 1 after a good write and upload.
		assertEquals(Arrays.asList("T1 1 1 /out/a.txt", "T2 1 1 /test_exp_T2_"), db.queryForList(
				"select EXPID || ' ' || STATE || ' ' || FTPSTATE || ' ' || substr(FILENAME, 1, 13) from FW_REPORT_EXP2TXT where EXPID in ('T1', 'T2') order by EXPID", String.class));
		String name = db.queryForObject("select FILENAME from FW_REPORT_EXP2TXT where EXPID = 'T2'", String.class);
		// Uploads land under the helper's home, then EXP2TXT_FTPDIR, then the stored name. The
		// text holds the head count, pipe-separated titles and rows with dictionary names.
		String a = FileUtils.readFileToString(new File(Ftp.home, "txt/out/a.txt"), "UTF-8");
		assertTrue(a, a.contains("人数") && a.contains("编号|姓名|性别") && a.contains("1|张三|男") && !a.contains("李四"));
		assertTrue(FileUtils.readFileToString(new File(Ftp.home, "txt" + name), "UTF-8").contains("2|李四|女"));
		// The local copies are gone from the staging folder after the upload.
		assertEquals(0, local.list().length);
		assertEquals(Arrays.asList("K1 J1 1 处理1 1 成功"), db.queryForList(
				"select LONGTRANSKEY || ' ' || LONGTRANSID || ' ' || STEP || ' ' || STEPNAME || ' ' || CLZT || ' ' || BZ from FW_JOBLOG_DETAIL where LOGID = 77", String.class));

		// an upload that fails (a user who may not create the folder) marks the row failed
		Ftp.params("EXP2TXT_FTPUSER", "reader", "EXP2TXT_FTPPWD", "reader");
		db.update(row, "T3", "new/c.txt", "ID = 1");
		db.update(row, "T5", "out/e.txt", "ID = 1");
		dto.setValue("_logId", 78L);
		job.execute(dto);
		Map<String, Object> failed = db.queryForMap("select STATE, FTPSTATE, FTPMSG from FW_REPORT_EXP2TXT where EXPID = 'T3'");
		// A failed upload sets STATE and FTPSTATE to -1 and keeps a message in FTPMSG.
		assertEquals(Arrays.asList("-1", "-1"), Arrays.asList(failed.get("STATE"), failed.get("FTPSTATE")));
		assertNotNull(failed.get("FTPMSG"));
		// and so does a store that the server refuses in a folder that is there
		assertEquals("-1", db.queryForObject("select FTPSTATE from FW_REPORT_EXP2TXT where EXPID = 'T5'", String.class));

		// on a server whose own EXP2TXT_SERVERUID is not the database's the job does nothing
		System.setProperty("EXP2TXT_SERVERUID", "S2");
		try {
			// T4 starts with STATE 0, and a skipped run leaves it so and writes no detail row.
			db.update(row, "T4", null, "ID = 1");
			dto.setValue("_logId", 79L);
			job.execute(dto);
			assertEquals("0", db.queryForObject("select STATE from FW_REPORT_EXP2TXT where EXPID = 'T4'", String.class));
			assertEquals(0, (int) db.queryForObject("select count(1) from FW_JOBLOG_DETAIL where LOGID = 79", Integer.class));
		} finally {
			// Removes T4 so that later runs of the job do not pick it up.
			System.clearProperty("EXP2TXT_SERVERUID");
			db.update("delete from FW_REPORT_EXP2TXT where EXPID = 'T4'");
			FileUtils.deleteDirectory(local);
		}
	}
}
