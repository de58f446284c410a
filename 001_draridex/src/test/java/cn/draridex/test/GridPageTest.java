/*
 * Tests the grid data endpoints and the services behind them over data made once in createGrid:
 * GLT_T with five rows, the grid test_glt with four columns in FW_GLT and FW_GLT_COL, a dynamic
 * dictionary query in FW_QUERYSQL and a one-row GLT_T in ds1. post and jq log in a fresh session
 * for each request and parse the JSON answer; jq fixes confid to test_glt and puts whereCls ahead
 * of any extra pairs. Refusals are mostly read from FHZ being "-1", except where SecurityFilter
 * answers with status 500. Tests that change AA01 or system properties undo the change in finally,
 * since all tests share the database and the caches.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.CacheItem;
import cn.draridex.framework.comm.cache.SqlConfCache;
import cn.draridex.framework.comm.cache.SysConfCache;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.dao.DynDictWhere;
import cn.draridex.framework.dao.DynDictWhereColumn;
import cn.draridex.framework.security.SecurityDes;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.service.tags.GtService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Grid, list and page data (jqGltPage.do, miniPage.do, miniAutoComplete.do, pageData.do) and the
 * grid configuration, where-building and paging they rest on. The grid test_glt reads GLT_T(ID,
 * NAME, SEX, AMT) with rows 1..5; NAME has the dynamic dictionary test_glt_name, SEX the AA10
 * dictionary AAC004, AMT is summed and not exported.
 */
public class GridPageTest {

	private static JdbcTemplate db;

	@BeforeClass
	public static void createGrid() {
		WebApp.port();
		db = Util.getBean("jdbcTemplate");
		db.execute("create table GLT_T (ID NUMBER(5) primary key, NAME VARCHAR2(20), SEX VARCHAR2(1), AMT NUMBER(5))");
		for (int i = 1; i <= 5; i++) {
			// Even IDs get SEX 2 and odd IDs SEX 1; AMT is ten times the ID, so the five amounts
			// sum to 150.
			db.update("insert into GLT_T values (?, ?, ?, ?)", i, "n" + i, i % 2 == 0 ? "2" : "1", i * 10);
		}
		db.update("insert into FW_GLT (ID, SELECTSTR, ATTR) values ('test_glt', 'select ID, NAME, SEX, AMT from GLT_T', 'a=b')");
		String col = "insert into FW_GLT_COL (GLTID, SEQ, FIELD, TITLE, WIDTH, ALIGN, DICT, EXPORT, SUBTOTAL) values ('test_glt', ?, ?, ?, 50, 'left', ?, ?, ?)";
		db.update(col, 1, "ID", "编号", null, "1", "0");
		// A title with a bar gives a group heading over a column heading, and NAME and SEX share
		// the group.
		db.update(col, 2, "NAME", "基本|姓名", "test_glt_name", "1", "0");
		db.update(col, 3, "SEX", "基本|性别", "AAC004@x", "1", "0");
		// EXPORT 0 and SUBTOTAL 1 make AMT the summed column that is not exported.
		db.update(col, 4, "AMT", "金额", null, "0", "1");
		// The dictionary maps each NAME to its upper-case form, which is why rows show N3 for n3.
		db.update("insert into FW_QUERYSQL (ID, SQLSTR) values ('test_glt_name', 'select NAME AAA102, upper(NAME) AAA103 from GLT_T')");
		JdbcTemplate ds1 = new JdbcTemplate((DataSource) Util.getBean("ds1"));
		ds1.execute("create table GLT_T (ID NUMBER(5) primary key, NAME VARCHAR2(20), SEX VARCHAR2(1), AMT NUMBER(5))");
		// ds1 holds a single distinct row, so a dsId request can be told apart from the default
		// source.
		ds1.update("insert into GLT_T values (9, 'd9', '9', 7)");
	}

	private static Map<String, Object> post(String path, String... fields) throws Exception {
		return Json.parse(new WebApp().login("admin", "admin123").post(path, fields).body);
	}

	private static Map<String, Object> jq(String whereCls, String... more) throws Exception {
		// Copying into a longer array pads it with nulls, which the arraycopy then replaces with
		// the extra pairs.
		String[] fields = Arrays.copyOf(new String[] { "confid", "test_glt", "whereCls", whereCls }, 4 + more.length);
		System.arraycopy(more, 0, fields, 4, more.length);
		return post("/jqGltPage.do", fields);
	}

	/**
	 * Joins the ID of each row under the key rows with commas; no rows give "".
	 */
	private static Object ids(Map<String, Object> answer, String rows) {
		StringBuilder ids = new StringBuilder();
		for (Object row : (List<?>) answer.get(rows)) {
			ids.append(ids.length() > 0 ? "," : "").append(((Map<?, ?>) row).get("ID"));
		}
		return ids.toString();
	}

	@Test
	public void jqGltPageGivesAPageWithHeadersDictionariesAndTotals() throws Exception {
		Map<String, Object> r = post("/jqGltPage.do", "confid", "fw_operator", "whereCls", "LOGINID='admin'", "rowstart", "1", "pageSize", "20");
		assertEquals("登录名", Json.at(r, "headers.1"));
		assertEquals("有效", Json.at(r, "rows.0.AAE100"));
		assertEquals(1.0, r.get("records"));
		assertEquals(1.0, r.get("totalPage"));

		// rowstart 3 with pageSize 2 gives rows 3 and 4, and five records make three pages.
		r = jq("", "rowstart", "3", "pageSize", "2");
		assertEquals(Arrays.asList("编号", "姓名", "性别", "金额"), r.get("headers"));
		assertEquals("3,4", ids(r, "rows"));
		assertEquals("N3", Json.at(r, "rows.0.NAME"));
		assertEquals("女", Json.at(r, "rows.1.SEX"));
		assertEquals(5.0, r.get("records"));
		assertEquals(5.0, r.get("total"));
		assertEquals(3.0, r.get("totalPage"));
		// subs sums AMT over all five rows, 10+20+30+40+50, not only the 70 on this page.
		assertEquals("150", Json.at(r, "subs.AMT"));
		assertEquals(0.0, jq("1=2").get("records"));
		// dsId sends the query to ds1, and that row's SEX code 9 is still translated through the
		// AAC004 dictionary.
		r = jq("", "dsId", "ds1");
		assertEquals("9", ids(r, "rows"));
		assertEquals("未说明", Json.at(r, "rows.0.SEX"));
	}

	@Test
	public void jqGridSearchNarrowsTheConditionAndUnsafeInputIsRefused() throws Exception {
		String[] search = { "_search", "true", "searchField", "NAME" };
		// The search is added to whereCls: odd IDs 1, 3, 5 without n3 leave 1 and 5.
		Map<String, Object> r = jq("SEX='1'", concat(search, "searchOper", "ne", "searchString", "'n3'"));
		assertEquals("1,5", ids(r, "rows"));
		// notlike with n1% drops only ID 1.
		assertEquals("2,3,4,5", ids(jq("", concat(search, "searchOper", "notlike", "searchString", "n1%")), "rows"));
		// an injection in a request field is refused by SecurityFilter before the action
		assertEquals(500, new WebApp().login("admin", "admin123").post("/jqGltPage.do", "confid", "test_glt",
				"_search", "true", "searchField", "NAME", "searchOper", "eq", "searchString", "'n1' or 1=1").status);
		// An unknown grid id is answered with FHZ "-1", not an HTTP error.
		assertEquals("-1", post("/jqGltPage.do", "confid", "no_such_grid").get("FHZ"));
	}

	@Test
	public void conditionOfAMultipartFormIsCheckedAsWell() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		for (String action : new String[] { "/jqGltPage.do", "/miniPage.do", "/miniAutoComplete.do" }) {
			Map<String, Object> r = multipart(web, action, "confid", "test_glt", "whereCls", "SEX='2'", "pageIndex", "0", "pageSize", "9");
			// SEX='2' matches IDs 2 and 4; jqGltPage reports the count as records, the other two
			// actions as total.
			assertEquals(action, 2.0, r.get(action.startsWith("/jq") ? "records" : "total"));
			// SecurityFilter sees no multipart fields: the action refuses the condition itself
			assertEquals(action, "-1", multipart(web, action, "confid", "test_glt", "whereCls", "SEX='2' or 1=1", "pageIndex", "0", "pageSize", "9").get("FHZ"));
		}
	}

	private static Map<String, Object> multipart(WebApp web, String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Each field becomes its own part under the boundary draridex named in the
			// Content-Type, and the closing boundary gets two trailing dashes.
			body.append("--draridex\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		body.append("--draridex--\r\n");
		return Json.parse(web.send("POST", path, "multipart/form-data; boundary=draridex", body.toString().getBytes("UTF-8")).body);
	}

	private static String[] concat(String[] a, String... b) {
		// Returns a new array with a's items followed by b's, leaving both inputs unchanged.
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void dictionaryConditionsQueryServiceDataServiceAndWhereService() throws Exception {
		// The dictionary condition limits translation to names below n3, so n1 and n2 appear as N1
		// and N2 while n3 stays as stored.
		Map<String, Object> r = jq("", "pageSize", "3", "dynDictWhereCls", "{\"test_glt_name\":\"NAME < 'n3'\"}");
		assertEquals("N2", Json.at(r, "rows.1.NAME"));
		assertEquals("n3", Json.at(r, "rows.2.NAME"));

		// queryService builds the condition from whereJsonSTR, so this whereCls plays no part; bw
		// with n4 keeps only ID 4.
		r = jq("ignored", "queryService", "gltdataService.getWhere",
				"whereJsonSTR", "{\"fnJsonWhere\":[{\"field\":\"NAME\",\"op\":\"bw\",\"data\":\"n4\"}]}");
		assertEquals("4", ids(r, "rows"));
		// with CHECK_SERVICE2RIGHT the queryService needs its service right, as at ajaxAdapter.do
		WebApp.param("CHECK_SERVICE2RIGHT", "true");
		try {
			assertEquals("-1", jq("", "queryService", "gltdataService.getWhere").get("FHZ"));
		} finally {
			WebApp.param("CHECK_SERVICE2RIGHT", null);
		}

		// With dataService the headers are the raw column names instead of the grid titles, and
		// total still counts all five rows.
		r = jq("", "dataService", "gltdataService", "rowstart", "1", "pageSize", "2");
		assertEquals(Arrays.asList("ID", "NAME", "SEX", "AMT"), r.get("headers"));
		assertEquals(2, ((List<?>) r.get("rows")).size());
		assertEquals(5.0, r.get("total"));
		assertEquals("-1", jq("", "dataService", "noSuchService").get("FHZ"));

		// query filters the dictionary grid by the text dmi, which is found inside admin.
		r = post("/jqGltPage.do", "confid", "fw_dict_operator", "query", "dmi");
		assertEquals("admin", Json.at(r, "rows.0.LOGINID"));
	}

	@Test
	public void encryptedConditionIsDecryptedAndThenChecked() throws Exception {
		// With ENCRYPT_WHERE set, whereCls is sent DES-encrypted as hex under the session key
		// whereCls_key; the refresh loads the flag into SysConfCache.
		db.update("insert into AA01 (AAA001, AAA005) values ('ENCRYPT_WHERE', 'true')");
		SysConfCache.getInstance().refreshAll(Util.getBean("commDAO"));
		try {
			WebApp web = new WebApp().login("admin", "admin123");
			String key = (String) web.session().getAttribute("whereCls_key");
			Map<String, Object> r = Json.parse(web.post("/jqGltPage.do", "confid", "test_glt", "whereCls", encrypt(key, "SEX='2'")).body);
			assertEquals("2,4", ids(r, "rows"));
			// Decryption comes before the check, so an injection inside the encrypted text is
			// still refused.
			r = Json.parse(web.post("/jqGltPage.do", "confid", "test_glt", "whereCls", encrypt(key, "SEX='2' or 1=1")).body);
			assertEquals("-1", r.get("FHZ"));
			// jq logs in a new session with its own key, so text encrypted under another key is
			// refused.
			assertEquals("-1", jq(encrypt("other!", "SEX='2'")).get("FHZ"));
		} finally {
			db.update("delete from AA01 where AAA001 = 'ENCRYPT_WHERE'");
			SysConfCache.getInstance().refreshAll(Util.getBean("commDAO"));
		}
	}

	private static String encrypt(String key, String where) {
		StringBuilder hex = new StringBuilder();
		// Each char of the DES result is written as lowercase hex, at least two digits, so char 10
		// becomes "0a".
		for (char c : new SecurityDes().des(key, where, true).toCharArray()) {
			hex.append(String.format("%02x", (int) c));
		}
		return hex.toString();
	}

	@Test
	public void miniPageAndAutoComplete() throws Exception {
		// pageIndex counts from 0: index 1 of size 1 over IDs 2 and 4 gives ID 4.
		Map<String, Object> r = post("/miniPage.do", "confid", "test_glt", "whereCls", "SEX='2'", "pageIndex", "1", "pageSize", "1");
		assertEquals("4", ids(r, "data"));
		assertEquals(2.0, r.get("total"));
		assertEquals("性别", Json.at(r, "headers.2"));
		// An empty whereCls here returns no rows and total 0, unlike jqGltPage, where it lists
		// every row.
		r = post("/miniPage.do", "confid", "test_glt", "whereCls", "", "pageIndex", "0", "pageSize", "10");
		assertEquals("", ids(r, "data"));
		assertEquals(0.0, r.get("total"));

		// The ? in whereCls is replaced by the quoted query text, giving NAME = 'n5'.
		r = post("/miniAutoComplete.do", "confid", "test_glt", "whereCls", "NAME = ?", "query", "n5");
		assertEquals("5", ids(r, "data"));
		assertEquals(1.0, r.get("total"));
		assertEquals("", ids(post("/miniAutoComplete.do", "confid", "test_glt", "whereCls", ""), "data"));
	}

	@Test
	public void pageDataGivesThePageOfTheMapperStatementAndTheTrueTotal() throws Exception {
		for (String s : new String[] { "a", "b", "c" }) {
			db.update("insert into FW_OPERATOR (OPERID, LOGINID, OPERNAME, AAE100) values (?, ?, ?, '1')", "9400" + s, "pgt_" + s, s);
		}
		// Three LOGINIDs start with pgt_, so page 1 of size 2 holds only the third while total
		// still counts all three.
		Map<String, Object> r = post("/pageData.do", "confid", "fw_operator", "formDatas", "{\"LOGINID\":\"pgt_\"}", "pageIndex", "1", "pageSize", "2");
		assertEquals("1", r.get("FHZ"));
		assertEquals(1, ((List<?>) r.get("data")).size());
		assertEquals("pgt_c", Json.at(r, "data.0.LOGINID"));
		assertEquals(3.0, r.get("total"));
		// a form field named as the grid's mapper does not replace it
		r = post("/pageData.do", "confid", "fw_operator", "formDatas", "{\"LOGINID\":\"pgt_\",\"mapperId\":\"FW_CONFIG.none\"}");
		assertEquals("1", r.get("FHZ"));
		assertEquals(3.0, r.get("total"));
		// pageData answers FHZ "-1" for test_glt.
		assertEquals("-1", post("/pageData.do", "confid", "test_glt").get("FHZ"));
	}

	@Test
	public void whereBuildingRules() {
		// The value fills the ? with its quote doubled, while the ? inside the literal 'a?' is
		// left alone.
		assertEquals("NAME = 'o''k' and NOTE = 'a?'", GtService.parseWhereCls("NAME = ? and NOTE = 'a?'", "o'k"));
		GltService service = Util.getBean("gltService");
		String where = service.getWhereByJson(new JsonParser().parse(
				"[{\"field\":\"A\",\"op\":\"eq\",\"data\":\"x'y\"},{\"field\":\"t.B\",\"op\":\"cn\",\"data\":\"z\"}]").getAsJsonArray());
		// cn wraps the data in % for a like, and a dotted field name is accepted.
		assertEquals("A = 'x''y' and t.B like '%z%'", where);
		// A field name containing a semicolon, and the op in, must each throw AppException.
		for (String bad : new String[] { "[{\"field\":\"A;drop\",\"op\":\"eq\",\"data\":\"1\"}]", "[{\"field\":\"A\",\"op\":\"in\",\"data\":\"1\"}]" }) {
			try {
				service.getWhereByJson(new JsonParser().parse(bad).getAsJsonArray());
				fail(bad);
			} catch (AppException expected) {
			}
		}
		// A condition that can never be true, even with spaces around it, means no query; empty or
		// null still queries.
		assertFalse(GltService.isNeedQuery(" 1 = 2 "));
		assertTrue(GltService.isNeedQuery("1=1") && GltService.isNeedQuery("") && GltService.isNeedQuery(null));
	}

	@Test
	public void gridConfigurationHeadersAndDictionaries() throws Exception {
		Glt glt = Util.getBean("gltService", GltService.class).getGlt("test_glt", "");
		assertEquals("a=b", glt.getAttr());
		assertEquals("{NAME=test_glt_name, SEX=AAC004@x}", glt.getDict().toString());
		Map<String, Object>[][] merged = GltService.mergeHeader(glt);
		// Titles hold at most one bar, so there are two header rows, and the group cell spans two
		// columns.
		assertEquals(2, merged.length);
		assertEquals("基本", merged[0][1].get("title"));
		assertEquals("2", merged[0][1].get("colspan"));
		assertEquals(2, merged[0][1].get("lastRowIndex"));
		assertEquals("false", merged[1][3].get("export"));
		assertEquals(4, merged[1][3].get("lastRowIndex"));
		Map<String, Object>[] last = GltService.lastRow(glt);
		assertEquals(3, last.length);
		assertEquals("姓名", last[1].get("title"));
		assertEquals("50", last[1].get("width"));

		SqlConfCache.getInstance().refreshAll(Util.getBean("commDAO"));
		// An unknown data type id yields null.
		assertNull(ConfUtil.getCacheData(Cache.CACHE_DATATYPE, "none"));
		// with the cache switched off a data type is read from its table at each call
		Util.getBean("jdbcTemplate", JdbcTemplate.class).update("insert into FW_DATATYPE (ID, NAME) values ('test_dt', '测试类型')");
		// Cleared in finally so that other tests read data types through the cache again.
		System.setProperty("CACHE_SWITCH_" + Cache.CACHE_DATATYPE.name, "false");
		try {
			assertEquals("测试类型", ((CacheItem<Map<String, String>>) ConfUtil.getCacheData(Cache.CACHE_DATATYPE, "test_dt")).getItem().get("NAME"));
		} finally {
			System.clearProperty("CACHE_SWITCH_" + Cache.CACHE_DATATYPE.name);
		}
		List<Map<String, String>> rows = ConfUtil.getQuerySQLResult("test_glt_name", "NAME = 'n2'", "");
		// AAA103 holds the upper-case name, N2 for n2.
		assertEquals("N2", rows.get(0).get("AAA103"));
		IDataSourceDAO dao = Util.getBean("gtGltJdbcDAO");
		// A condition matching nothing gives null, not an empty map.
		assertNull(dao.getDynDict("test_glt_name", "1=2"));
		List<DynDictWhereColumn> cols = Arrays.asList(new DynDictWhereColumn(1, "NAME", "RIGHTLIKE", "n"), new DynDictWhereColumn(2, "ID", "", "3"));
		// The two columns bind the two ? in order, RIGHTLIKE with n and ID below 3, so only n1 and
		// n2 qualify; the keys are the names.
		assertEquals("[n1, n2]", dao.getDynDict("test_glt_name", new DynDictWhere("NAME like ? and ID < ?", cols)).keySet().toString());
	}
}
