/*
 * Checks that the web-service DAOs, which call the app's own GtGltWebService over HTTP, give the
 * same results as the local beans. For grid queries that means count, page, dictionary and SQL
 * result; for files it means export lists and import outcome. setUp starts the app, builds the
 * service URL, creates the three tables with three rows in WSD_T, and registers import parts 0 and
 * 1 plus the export config wsd_exp. rows turns Object[] rows into lists so that results compare by
 * content. The last test reaches the processor by bean name, without a URL.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IExportHandler;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.dao.WebServiceDAO;
import cn.draridex.framework.dao.tags.FileWebServiceDAO;
import cn.draridex.framework.dao.tags.GtGltWebServiceDAO;
import cn.draridex.framework.service.file.FileDataService;
import cn.draridex.framework.service.file.ImpExpConfig;
import cn.draridex.framework.service.file.TxtService;
import cn.draridex.framework.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The web-service DAOs against the app's own GtGltWebService (and the processor bean
 * gtGltWSDAOProcessor by beanName) give what the local DAOs give, on table WSD_T(NAME, SEX) and
 * the import configuration wsd_imp (a batch row to WSD_BATCH, each row to WSD_IMP).
 */
public class WebServiceDAOTest {

	/**
	 * Ordering by NAME makes local and remote pages line up row for row.
	 */
	private static final String SQL = "select NAME, SEX from WSD_T order by NAME";

	private static JdbcTemplate db;

	private static String uri;

	@BeforeClass
	public static void setUp() {
		// port() starts the app only on its first call in the JVM, and url needs the port.
		WebApp.port();
		uri = WebApp.url("/services/GtGltWebService");
		db = Util.getBean("jdbcTemplate");
		db.execute("create table WSD_T (NAME VARCHAR2(20), SEX VARCHAR2(1))");
		db.update("insert into WSD_T values ('张三', '1')");
		db.update("insert into WSD_T values ('李四', '2')");
		db.update("insert into WSD_T values ('王五', '1')");
		db.execute("create table WSD_BATCH (DRPH VARCHAR2(20), MEMO VARCHAR2(20))");
		db.execute("create table WSD_IMP (DRPH VARCHAR2(20), DRXH VARCHAR2(5), NAME VARCHAR2(20))");
		// PART 0 is the batch insert and PART 1 the per-row insert. Both use #{DRPH}, the batch
		// number that ties WSD_IMP rows to their WSD_BATCH row.
		String sql = "insert into FW_IMPEXP (ID, PART, SEQ, SQLSTR) values ('wsd_imp', ?, 1, ?)";
		db.update(sql, 0, "insert into WSD_BATCH (DRPH, MEMO) values (#{DRPH}, #{MEMO})");
		db.update(sql, 1, "insert into WSD_IMP (DRPH, DRXH, NAME) values (#{DRPH}, #{DRXH}, #{NAME})");
		db.update("insert into FW_IMPEXP_COL (ID, PART, SEQ, NAME, TITLE) values ('wsd_imp', 1, 1, 'NAME', '姓名')");
		db.update("insert into FW_IMPEXP (ID, PART, SEQ, SQLSTR) values ('wsd_exp', 1, 1, 'select NAME, SEX from WSD_T')");
	}

	/**
	 * Object[] compares by identity and prints no content, so each array row becomes a list. Maps
	 * and other rows pass through as they are.
	 */
	private static String rows(List<?> rows) {
		List<Object> plain = new ArrayList<Object>();
		for (Object row : rows) {
			plain.add(row instanceof Object[] ? Arrays.asList((Object[]) row) : row);
		}
		return plain.toString();
	}

	@Test
	public void gridRowsCountsDictionariesAndSqlEqualLocal() throws Exception {
		IDataSourceDAO local = Util.getBean("gtGltJdbcDAO");
		GtGltWebServiceDAO remote = new GtGltWebServiceDAO(uri, WebServiceTest.NS, "doAction");
		assertEquals(local.getCount(SQL), remote.getCount(SQL));
		assertEquals(rows(local.getData(SQL, 1, 2)), rows(remote.getData(SQL, 1, 2)));
		// Out of the three rows, the page asked for here holds two.
		assertEquals(2, remote.getData(SQL, 1, 2).size());
		assertEquals(local.getDynDict("fw_dict_operator", "LOGINID = 'admin'"), remote.getDynDict("fw_dict_operator", "LOGINID = 'admin'"));
		assertEquals(local.getQuerySQLResult(SQL), remote.getQuerySQLResult(SQL));
		// A failing SQL on the server side arrives as an AppException whose message keeps the
		// table name.
		try {
			remote.getCount("select * from NO_SUCH_TABLE");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
		}
	}

	@Test
	public void importAndExportEqualLocal() throws Exception {
		FileDataService local = Util.getBean("fileDataService");
		FileWebServiceDAO remote = new FileWebServiceDAO(uri, WebServiceTest.NS, "doAction");
		// SEX = '1' matches two names, so the export list starts with the count "2" as a string,
		// followed by the rows.
		Object[] params = { "1" };
		String list = "select NAME from WSD_T where SEX = ? order by NAME";
		Object[] localList = local.exportList(list, params);
		Object[] remoteList = (Object[]) remote.exportList(list, params);
		assertEquals("2", remoteList[0]);
		assertEquals(localList[0], remoteList[0]);
		assertEquals(rows((List<?>) localList[1]), rows((List<?>) remoteList[1]));
		assertEquals(local.exportHashData(list, params), remote.exportHashData(list, params));

		// MEMO in the hash is a batch field for part 0; the single row carries NAME for part 1.
		// doWork returns the new batch number.
		ImpExpConfig config = new ImpExpConfig();
		config.setId("wsd_imp");
		config.setFileType("xls");
		Map<String, Object> hash = new HashMap<String, Object>();
		hash.put("MEMO", "远程");
		Map<String, Object> row = Collections.<String, Object>singletonMap("NAME", "赵六");
		String drph = (String) remote.doWork(config, hash, Collections.enumeration(Arrays.asList(row)));
		String localDrph = (String) local.save("wsd_imp", hash, Collections.enumeration(Arrays.asList(row)), true);
		String imported = "select DRXH, NAME from WSD_IMP where DRPH = ?";
		// Only DRXH and NAME are compared, since each import gets its own DRPH.
		assertEquals(db.queryForList(imported, localDrph), db.queryForList(imported, drph));
		assertEquals("远程", db.queryForObject("select MEMO from WSD_BATCH where DRPH = ?", String.class, drph));
	}

	@Test
	public void txtExportThroughTheWebServiceDAO() throws Exception {
		// Overriding getExportHandler sends TxtService's export through the web-service DAO
		// instead of its default handler.
		TxtService txt = new TxtService() {
			@Override
			protected IExportHandler getExportHandler() {
				return new FileWebServiceDAO(uri, WebServiceTest.NS, "doAction");
			}
		};
		IDTO dto = new DTO();
		dto.setValue("configId", "wsd_exp");
		// The where clause keeps only one row of wsd_exp.
		dto.setValue("listWhereCls", new String[] { "NAME = '王五'" });
		File file = txt.exportFile(dto, File.createTempFile("wsd", ".txt").getPath());
		// The file is a header line of field names, then the row with | between values, and it
		// ends with an empty line.
		assertEquals(Arrays.asList("NAME|SEX", "王五|1", ""), FileUtils.readLines(file, "UTF-8"));
		file.delete();
	}

	@Test
	public void beanNameRouteAnswersAsTheWebService() throws Exception {
		IDataSourceDAO local = Util.getBean("gtGltJdbcDAO");
		// URL, namespace and method are all null and only the bean name is set, so the call goes
		// to gtGltWSDAOProcessor directly. busiType picks the operation: SQL gives the query
		// result to findPage, and GLT gives the count.
		WebServiceDAO dao = new WebServiceDAO(null, null, null, "gtGltWSDAOProcessor");
		SqlDTO sql = new SqlDTO();
		sql.setSql(SQL);
		sql.setBusiType("SQL");
		assertEquals(local.getQuerySQLResult(SQL), dao.findPage(sql));
		sql.setBusiType("GLT");
		assertEquals(local.getCount(SQL), dao.count(sql));
	}
}
