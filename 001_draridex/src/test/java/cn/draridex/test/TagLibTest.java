/*
 * Renders each page of the dr tag library through the embedded app as the logged-in admin and
 * checks the HTML and inline script that each tag writes. configure runs once: it gives right 01
 * the tag page URLs so that admin may open them, logs in, and inserts the marquee templates, the
 * procedure alias, the grid columns and the query the tests expect. page fetches a page and fails
 * on any status but 200. json lifts an object literal out of the rendered script, so tests can
 * check the values a tag hands to its script. The glt test posts those values back to jqGltPage.do
 * to get the rows the grid would load.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The JSP tag library (prefix dr, uri /draridex-tags): each tag rendered by a JSP of
 * src/test/webapp/tags through Struts, and the rules of the beans behind them.
 */
public class TagLibTest {

	/** The tag pages are opened by an operator whose right 01 covers them. */
	private static WebApp admin;

	/**
	 * grant calls WebApp.port(), so the embedded app is up before the login and the jdbcTemplate
	 * lookup that follow.
	 */
	@BeforeClass
	public static void configure() throws Exception {
		WebApp.grant("01", "/tags/marquee.jsp", "/tags/marquee_unknown.jsp", "/tags/slider.jsp", "/tags/buttons.jsp",
				"/tags/glt.jsp", "/tags/gt.jsp", "/tags/htmlback.jsp", "/tags/applet.jsp", "/tags/marquee_proc.jsp");
		admin = new WebApp().login("admin", "admin123");
		JdbcTemplate db = Util.getBean("jdbcTemplate");
		// Each #NAME# in CONTENT is a field to fill. HTYPE goes with what HANDLE holds: 1 with a
		// select, 2 with bean.method, 3 with the procedure alias below, and none where the values
		// come in directly. IPARAMS names the inputs, some with a *TYPE suffix.
		String mq = "insert into FW_MARQUEEMSG (ID, CONTENT, HTYPE, HANDLE, IPARAMS) values (?, ?, ?, ?, ?)";
		db.update(mq, "tag_mq_sql", "#OPERNAME#(#LOGINID#)", "1", "select OPERNAME, LOGINID from FW_OPERATOR where LOGINID = ?", "LOGINID");
		db.update(mq, "tag_mq_bean", "待办#TODO#条", "2", "noticeService.notice", "N*NUMBER");
		db.update(mq, "tag_mq_in", "你好#NAME#", null, null, "NAME*VARCHAR");
		db.update(mq, "tag_mq_price", "票价#PRICE#", null, null, "PRICE*VARCHAR");
		db.update(mq, "tag_mq_num", "第#N#号", null, null, "N*NUMBER");
		// Source alias in H2 syntax: the function gets the connection and an id and returns the
		// matching operator row as a ResultSet.
		db.execute("create alias TAG_MQ_PROC as $$ java.sql.ResultSet f(java.sql.Connection c, String id) throws java.sql.SQLException {\n"
				+ "java.sql.PreparedStatement p = c.prepareStatement(\"select OPERNAME, LOGINID from FW_OPERATOR where LOGINID = ?\");\n"
				+ "p.setString(1, id);\nreturn p.executeQuery();\n} $$");
		// Only this template sets OPARAMS, the |-separated result columns that fill #OPERNAME# and
		// #LOGINID#.
		db.update("insert into FW_MARQUEEMSG (ID, CONTENT, HTYPE, HANDLE, IPARAMS, OPARAMS) values (?, ?, ?, ?, ?, ?)",
				"tag_mq_proc", "#OPERNAME#上线(#LOGINID#)", "3", "TAG_MQ_PROC", "LOGINID", "OPERNAME|LOGINID");
		db.update("insert into FW_GLT (ID, SELECTSTR) values ('tag_glt', 'select LOGINID, OPERNAME from FW_OPERATOR')");
		// The TITLE holds two labels split by |, and the glt test expects the part after the bar
		// as the colModel label. DICT names the dictionary whose names replace LOGINID values in
		// the rows.
		db.update("insert into FW_GLT_COL (GLTID, SEQ, FIELD, TITLE, WIDTH, ALIGN, DICT) values ('tag_glt', 1, 'LOGINID', '操作员|登录名', 100, 'left', 'fw_dict_operator')");
		db.update("insert into FW_GLT_COL (GLTID, SEQ, FIELD, TITLE, WIDTH, ALIGN) values ('tag_glt', 2, 'OPERNAME', '操作员|姓名', 120, 'left')");
		// Ordering by OPERID inside the subselect puts admin before user in the gt page's second
		// form.
		db.update("insert into FW_QUERYSQL (ID, SQLSTR) values ('tag_gt_sql', 'select * from (select LOGINID, OPERNAME from FW_OPERATOR order by OPERID) t')");
	}

	private static String page(String name) throws Exception {
		WebApp.Response r = admin.get("/tags/" + name + ".jsp");
		// The body is the assertion message, so a failed status shows the server's error page.
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	/** The value of "name: {...}" or "name = {...};" on one line of a rendered script. */
	private static Map<String, Object> json(String body, String name, int index) {
		// The name is quoted so the dot in form.data matches literally. The greedy group stays on
		// one line, because . skips line breaks. Given postData: {"a":"b"}, followed by a line
		// break, the group is {"a":"b"}.
		Matcher m = Pattern.compile(Pattern.quote(name) + " ?[:=] (\\{.*\\})[,;]?\\r?\\n").matcher(body);
		// find runs index+1 times, so index 0 is the first match and 1 the second. Too few matches
		// fail with the name as the message.
		for (int i = 0; i <= index; i++) {
			assertTrue(name, m.find());
		}
		return Json.parse(m.group(1));
	}

	@Test
	public void marqueeShowsTheMessageOfItsConfiguration() throws Exception {
		String body = page("marquee");
		// Full tag of the select template, with default scroll attributes and both fields filled
		// from the selected row.
		assertTrue(body, body.contains("<marquee id=\"tag_mq_sql\" behavior=\"scroll\" direction=\"left\" loop=\"-1\" scrollamount=\"5\" scrolldelay=\"42\">系统管理员(admin)</marquee>"));
		assertTrue(body, body.contains("style=\"color:red\">待办6条</marquee>"));
		assertTrue(body, body.contains(">你好张三</marquee>"));
		// a value is put in as it is; a NUMBER may come as a JSON number
		assertTrue(body, body.contains(">票价$5</marquee>"));
		assertTrue(body, body.contains(">第7号</marquee>"));

		// The header asks for UTF-8, the charset that send decodes every body with.
		WebApp.Response r = admin.get("/tags/marquee_unknown.jsp", "Accept-Charset", "UTF-8");
		// An unknown template id makes the page fail with 500 and a message naming the id.
		assertEquals(500, r.status);
		assertTrue(r.body, r.body.contains("未找到编号为tag_mq_none的消息模板配置"));
	}

	@Test
	public void marqueeOfAStoredProcedureShowsTheColumnsOfItsResult() throws Exception {
		String body = page("marquee_proc");
		assertTrue(body, body.contains(">系统管理员上线(admin)</marquee>"));
	}

	@Test
	public void sliderPanelRendersItsFramesWithTheirUrls() throws Exception {
		String body = page("slider");
		// The list is 500px wide, the sum of its frames' widths: 300 + 200.
		assertTrue(body, body.contains("<ul id=\"sp_ul\" style=\"position:absolute;left:0;top:0;margin:0;padding:0;list-style:none;width:500px\">"));
		// & in a frame URL is written as &amp;, and both frames get unit=u1.
		assertTrue(body, body.contains("<li id=\"f1\" style=\"float:left;width:300px\"><iframe src=\"a.jsp?uid=7&amp;unit=u1\""));
		assertTrue(body, body.contains("<li id=\"f2\" style=\"float:left;width:200px\"><iframe src=\"b.jsp?unit=u1\""));
		// The panel moves to the next frame every 3000 ms.
		assertTrue(body, body.contains("setInterval(function() { show(index + 1); }, 3000);"));
	}

	@Test
	public void buttonsComeFromBtnArrOrFromTheSingleButtonAttributes() throws Exception {
		String body = page("buttons");
		// btnArr: blanks dropped, every button gets the tag's id, href "" and onclick ending with ';'
		assertTrue(body, body.contains("<a href=\"\" id=\"b\" mode=\"save\" onclick=\"doSave();\">保存为</a>"));
		// An input entry renders as a button input, without href or onclick.
		assertTrue(body, body.contains("<input type=\"button\" value=\"删除\" id=\"b\" mode=\"del\"/>"));
		// a key with an empty value, or an empty pair, leaves that field empty
		assertTrue(body, body.contains("<a href=\"\" id=\"e\" mode=\"add\" onclick=\"doAdd();\">新增</a>"));
		assertTrue(body, body.contains("<input type=\"button\" value=\"删\" id=\"e\" mode=\"del\"/>"));
		// Without btnArr, the single attributes give one link with href javascript:void(0), a
		// title and disabled.
		assertTrue(body, body.contains("<a href=\"javascript:void(0)\" id=\"one\" title=\"查询数据\" onclick=\"doQuery();\" disabled=\"disabled\">查询</a>"));
	}

	@Test
	public void jqGltAsksJqGltPageWithItsConditionsAndTheRowsArrive() throws Exception {
		String body = page("glt");
		assertTrue(body, body.contains("<table id=\"tag_glt\"></table>"));
		// The URL is written JSON-escaped (\/ for /) under the context path.
		assertTrue(body, body.contains("url: \"\\/draridex/jqGltPage.do\","));
		assertTrue(body, body.contains("$(\"#gview_tag_glt .ui-jqgrid-hdiv\").hide();"));
		// colModel is an array, so it is wrapped as field c of an object to be read by the path
		// c.0.label.
		Matcher cols = Pattern.compile("colModel: (\\[.*\\]),").matcher(body);
		assertTrue(cols.find());
		assertEquals("登录名", Json.at("{\"c\":" + cols.group(1) + "}", "c.0.label"));
		Map<String, Object> postData = json(body, "postData", 0);
		// postData carries the dictionary where clause as a JSON string keyed by dictionary name.
		assertEquals("{\"fw_dict_operator\":\"LOGINID='admin'\"}", postData.get("dynDictWhereCls"));

		// This is the grid's own request: paging from row 1 with 10 per page, then every postData
		// field as it stands. The cast assumes each value is a string.
		List<String> fields = new ArrayList<String>(Arrays.asList("rowstart", "1", "pageSize", "10"));
		for (Map.Entry<String, Object> e : postData.entrySet()) {
			fields.add(e.getKey());
			fields.add((String) e.getValue());
		}
		Map<String, Object> r = Json.parse(admin.post("/jqGltPage.do", fields.toArray(new String[0])).body);
		// records comes back as a Double.
		assertEquals(2.0, r.get("records"));
		// the dictionary of LOGINID holds only what gltWhere lets through
		assertEquals("系统管理员", Json.at(r, "rows.0.LOGINID"));
		// user is not in the dictionary as restricted, so its LOGINID stays raw.
		assertEquals("user", Json.at(r, "rows.1.LOGINID"));
	}

	@Test
	public void gtFillsItsFormFromTheQueryOfGtData() throws Exception {
		String body = page("gt");
		assertTrue(body, body.contains("<form id=\"gt1\" onsubmit=\"return false;\">"));
		assertTrue(body, body.contains("<input name=\"LOGINID\"/>\n</form>"));
		// The first form.data is a single row, read as a map of field to value.
		Map<String, Object> row = json(body, "form.data", 0);
		assertEquals("admin", row.get("LOGINID"));
		assertEquals("系统管理员", row.get("OPERNAME"));
		// whereCls maps the query id to its clause.
		assertEquals("{tag_gt_sql=LOGINID = ?}", json(body, "form.whereCls", 0).toString());
		// The second form.data holds one list per field, in query order.
		assertEquals(Arrays.asList("admin", "user"), json(body, "form.data", 1).get("LOGINID"));
		assertEquals(Arrays.asList("系统管理员", "普通操作员"), json(body, "form.data", 1).get("OPERNAME"));
		// whereCls 1=2 asks nothing
		assertTrue(json(body, "form.data", 2).isEmpty());
	}

	@Test
	public void htmlbackWrapsTheBodyAndAddsTheCallBackFrame() throws Exception {
		String body = page("htmlback");
		// The \1 back-references force the iframe id and the SEQ attribute to carry the same
		// number as the name callIframe_N.
		Matcher m = Pattern.compile("<div id='div_body' width='100%' height='100%'><p id=\"inner\">正文</p>\\s*</div>"
				+ "<div  width='100%' height='100%' id='add_back_div' style='display:none'><iframe src='about:blank'[^>]* name='callIframe_(\\d+)' id='callIframe_\\1'>"
				+ "</iframe><input type='hidden' id='callBackFunction' name='callBackFunction' SEQ='\\1'></div>").matcher(body);
		assertTrue(body, m.find());
		// The tag's markup closes before the page content that follows the tag.
		assertTrue(body, body.contains("</div>\n<p id=\"plain\">x</p>"));
		// div_body occurs exactly once, so the body is wrapped once.
		assertEquals(body.indexOf("div_body"), body.lastIndexOf("div_body"));
	}

	@Test
	public void listAppletPassesContextSessionAndScriptFunctions() throws Exception {
		WebApp.Response r = admin.get("/tags/applet.jsp");
		// The page passes the session id without the part from the first dot on, so the cookie
		// value is cut the same way.
		String session = admin.sessionId().replaceAll("\\..*", "");
		assertTrue(r.body, r.body.contains("width=\"800\" height=\"400\""));
		assertTrue(r.body, r.body.contains("<param name=\"ctx\" value=\"/draridex\"/>"));
		assertTrue(r.body, r.body.contains("<param name=\"jsessionid\" value=\"" + session + "\"/>"));
		assertTrue(r.body, r.body.contains("<param name=\"listTitle\" value=\"操作员\"/>"));
		assertTrue(r.body, r.body.contains("<param name=\"fnGetListHeader\" value=\"getHeader\"/>"));
		assertTrue(r.body, r.body.contains("<param name=\"fnOnGetParams\" value=\"getParams\"/>"));
		assertTrue(r.body, r.body.contains("<param name=\"fnOnGetJsessionid\" value=\"getSid\"/>"));
		assertTrue(r.body, r.body.contains("<param name=\"fnOnFail\" value=\"onFail\"/>"));
		// No codebase of /applet/ is written.
		assertFalse(r.body, r.body.contains("codebase=\"/applet/\""));
	}
}
