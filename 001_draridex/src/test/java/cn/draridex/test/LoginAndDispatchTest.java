/*
 * Tests login and the three AJAX dispatch endpoints through WebApp sessions, each logging in as an
 * operator with or without rights. ajax.do answers carry flag, message and datas. ajaxModel.do and
 * ajaxAdapter.do answers carry FHZ, RTN, MSG and CODE, with "1" for success and "-1" for failure.
 * A session that is not logged in gets a 302 instead of an answer.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.util.Util;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Login and the AJAX dispatch spine (ajax.do, ajaxModel.do, ajaxAdapter.do) on the started web app;
 * the security filters let only logged-in operators reach the spine.
 */
public class LoginAndDispatchTest {

	/**
	 * Posts the request JSON as params with _isModel set.
	 */
	private static WebApp.Response ajax(WebApp web, String params) throws Exception {
		return web.post("/ajax.do", "_isModel", "true", "params", params);
	}

	/**
	 * The route of menu 0101 serves both as the check for being logged in and as the route test.
	 */
	private static final String ROUTE = "{\"oper\":\"fw_dict.getRoute\",\"params\":{\"MenuId\":\"0101\"}}";

	@Test
	public void loginWrongPasswordAndLogout() throws Exception {
		WebApp web = new WebApp();
		WebApp.Response r = web.post("/ajaxlogin.do", "username", "admin", "password", "wrong");
		assertEquals("-1", Json.at(r.body, "FHZ"));
		assertTrue(((String) Json.at(r.body, "MSG")).contains("密码错误"));
		// A failed login leaves the session without an operator, so the request is redirected.
		assertEquals(302, ajax(web, ROUTE).status);

		r = web.post("/ajaxlogin.do", "username", "admin", "password", "admin123");
		assertEquals("1", Json.at(r.body, "FHZ"));
		assertNotNull(Json.at(r.body, "CSRFTOKEN"));
		assertEquals("1", Json.at(ajax(web, ROUTE).body, "flag"));

		web.post("/ajaxlogin!logout.do");
		// After logout the same session is redirected again.
		assertEquals(302, ajax(web, ROUTE).status);
	}

	@Test
	public void expiredOperatorIsRefused() throws Exception {
		WebApp.Response r = new WebApp().post("/ajaxlogin.do", "username", "old", "password", "old123");
		assertEquals("-1", Json.at(r.body, "FHZ"));
		assertTrue(((String) Json.at(r.body, "MSG")).contains("过期"));
	}

	@Test
	public void dictionaryQuery() throws Exception {
		// Asks for three dictionaries at once: AAC004 in full, AAE100 narrowed by the where param,
		// and one that does not exist.
		String body = ajax(new WebApp().login("user", "user123"), "{\"oper\":\"fw_dict.query\",\"datas\":{\"dict\":{"
				+ "\"AAC004\":{\"datas\":[],\"params\":{}},\"AAE100\":{\"datas\":[],\"params\":{\"where\":\"1\"}},"
				+ "\"NO_SUCH\":{\"datas\":[],\"params\":{}}}}}").body;
		assertEquals("1", Json.at(body, "flag"));
		List<?> sex = (List<?>) Json.at(body, "datas.dict.AAC004");
		assertEquals(3, sex.size());
		assertEquals("男", Json.at(sex, "0.name"));
		assertEquals("1", Json.at(sex, "0.code"));
		List<?> valid = (List<?>) Json.at(body, "datas.dict.AAE100");
		assertEquals(1, valid.size());
		assertEquals("有效", Json.at(valid, "0.name"));
		// An unknown dictionary is left out of the answer rather than failing the whole request.
		assertEquals(null, Json.at(body, "datas.dict.NO_SUCH"));
	}

	@Test
	public void routeOfMenu() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		String body = ajax(web, ROUTE).body;
		assertEquals("1", Json.at(body, "flag"));
		// datas is a map, so "0101" is read as a key, while the following "0" indexes the router
		// list.
		List<?> router = (List<?>) Json.at(body, "datas.0101.params.router");
		assertEquals(2, router.size());
		assertEquals("/operList", Json.at(router, "0.operList.url"));
		assertEquals("operQueryCtrl", Json.at(router, "0.operList.views.side.controller"));
		assertEquals("操作员列表", Json.at(router, "0.operList.views.main.title"));
		// Without MenuId the route request fails with -1.
		assertEquals("-1", Json.at(ajax(web, "{\"oper\":\"fw_dict.getRoute\",\"params\":{}}").body, "flag"));
	}

	@Test
	public void routeOfMenuWithoutRight() throws Exception {
		WebApp web = new WebApp().login("user", "user123");
		// A logged-in operator without the menu right gets the code EFW0032 instead of -1.
		assertEquals("EFW0032", Json.at(ajax(web, ROUTE).body, "flag"));
	}

	@Test
	public void actionMapsUoToVoAndBack() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		String body = ajax(web, "{\"oper\":\"person.save\",\"datas\":{\"ncm_gt_person\":{\"name\":\"ncm_gt_person\","
				+ "\"params\":{\"XM\":\"张三\",\"XB\":\"1\",\"NL\":\"30\",\"BH\":\"A01\"}}}}").body;
		assertEquals("1", Json.at(body, "flag"));
		assertEquals("张三", Json.at(body, "datas.ncm_gt_person.params.XM"));
		// The answer gives NL one more than was sent: 30 comes back as 31.
		assertEquals("31", Json.at(body, "datas.ncm_gt_person.params.NL"));
		// the mapper of save does not leak into another operation of the same action
		body = ajax(web, "{\"oper\":\"person.echo\",\"datas\":{\"ncm_gt_person\":{\"params\":{\"XM\":\"李四\"}}}}").body;
		assertEquals("true", Json.at(body, "message"));
	}

	@Test
	public void paramRulesAreChecked() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		// Every rule breach is reported in one message: an empty XM, an XB of 7 that is not in the
		// dictionary, and a BH of "A1" that is too short.
		String body = ajax(web, "{\"oper\":\"person.save\",\"datas\":{\"ncm_gt_person\":"
				+ "{\"params\":{\"XM\":\"\",\"XB\":\"7\",\"BH\":\"A1\"}}}}").body;
		assertEquals("-1", Json.at(body, "flag"));
		String msg = (String) Json.at(body, "message");
		assertTrue(msg, msg.contains("XM不能为空"));
		assertTrue(msg, msg.contains("不在字典AAC004"));
		assertTrue(msg, msg.contains("BH长度超出范围"));
		// only minLength set: a long enough value passes
		body = ajax(web, "{\"oper\":\"person.save\",\"datas\":{\"ncm_gt_person\":"
				+ "{\"params\":{\"XM\":\"王五\",\"BH\":\"ABCDEFGHIJKL\"}}}}").body;
		assertEquals("1", Json.at(body, "flag"));
		// An unknown operation and an oper without a dot both fail with -1.
		assertEquals("-1", Json.at(ajax(web, "{\"oper\":\"person.none\"}").body, "flag"));
		assertEquals("-1", Json.at(ajax(web, "{\"oper\":\"nodot\"}").body, "flag"));
	}

	@Test
	public void ajaxModelGivesReturnValueOrError() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		WebApp.Response r = web.post("/ajaxModel.do", "params", "{\"oper\":\"person.count\",\"params\":{\"N\":\"21\"}}");
		assertEquals("1", Json.at(r.body, "FHZ"));
		// N of "21" gives 42; Gson reads the number as the double 42.0.
		assertEquals(42.0, Json.at(r.body, "RTN"));
		assertNotNull(r.header("CSRFTOKEN"));

		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		// The count before the call shows that exactly one exception row is added.
		int before = jdbc.queryForObject("select count(1) from FW_LOG4EXCEPTION", Integer.class);
		r = web.post("/ajaxModel.do", "params", "{\"oper\":\"person.fail\",\"params\":{\"N\":\"X9\"}}");
		assertEquals("-1", Json.at(r.body, "FHZ"));
		assertTrue(r.body, ((String) Json.at(r.body, "MSG")).startsWith("处理X9失败"));
		// CODE is the id of the logged exception row, whose URL includes the context path.
		String code = (String) Json.at(r.body, "CODE");
		Map<String, Object> row = jdbc.queryForMap("select URL, MSG from FW_LOG4EXCEPTION where ID = ?", code);
		assertEquals(before + 1, (int) jdbc.queryForObject("select count(1) from FW_LOG4EXCEPTION", Integer.class));
		assertEquals(WebApp.CONTEXT + "/ajaxModel.do", row.get("URL"));
		// @Operate without a name: the operation is the method name
		assertEquals("person", Json.at(web.post("/ajaxModel.do", "params", "{\"oper\":\"person.unnamed\"}").body, "RTN"));
	}

	@Test
	public void errorAnswerGivesMessageWithoutStackTrace() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		String body = ajax(web, "{\"oper\":\"person.fail\",\"params\":{\"N\":\"X9\"}}").body;
		assertEquals("处理X9失败", Json.at(body, "message"));
		assertNull(Json.at(body, "messages"));
		// An empty request also fails with -1 and no messages field.
		body = ajax(web, "{}").body;
		assertEquals("-1", Json.at(body, "flag"));
		assertNull(Json.at(body, "messages"));
	}

	@Test
	public void ajaxAdapterRunsNamedService() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		// The call's own parameters and shareParameters together supply name and prefix, which
		// greet joins with a comma.
		WebApp.Response r = web.post("/ajaxAdapter.do",
				"parameters", "[{\"serviceId\":\"personService\",\"method\":\"greet\",\"name\":\"张三\"}]",
				"shareParameters", "{\"prefix\":\"你好\"}");
		assertEquals("1", Json.at(r.body, "FHZ"));
		assertEquals("你好,张三", Json.at(r.body, "RTN"));
		// An unknown service id gives -1 and a message that names it.
		r = web.post("/ajaxAdapter.do", "parameters", "[{\"serviceId\":\"noSuchService\",\"method\":\"x\"}]",
				"shareParameters", "");
		assertEquals("-1", Json.at(r.body, "FHZ"));
		assertTrue(((String) Json.at(r.body, "MSG")).contains("noSuchService"));
	}
}
