/*
 * Drives the running web app through WebApp requests and judges each guard by its answers. Each
 * test seeds rows in FW_RIGHT2ACTION or FW_SERVICE2RIGHT, switches a guard on with WebApp.param,
 * and resets the parameter in a finally block so later tests see the default. Every accepted
 * ajax.do call returns a fresh CSRFTOKEN header that the next call must carry, so the token is
 * passed on from each response to the following request. The last test calls SecurityDes directly,
 * against a fixed ciphertext and with a round trip.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.comm.cache.PublicRightCache;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.security.SecurityDes;
import cn.draridex.framework.util.Util;

import java.util.UUID;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Operation rights (CHECK_RIGHT), service rights of ajaxAdapter.do (CHECK_SERVICE2RIGHT), the
 * CSRF header token and the repeat guard of TokenInteceptor.
 */
public class RightsAndTokensTest {

	/**
	 * Values are joined in without escaping, so they must not hold quotes. For example,
	 * oper("person.echo", "01") gives {"oper":"person.echo","params":{"MenuId":"01"}}.
	 */
	private static String oper(String oper, String menuId) {
		return "{\"oper\":\"" + oper + "\",\"params\":{\"MenuId\":\"" + menuId + "\"}}";
	}

	/** ajax.do with the CSRF header token (none when null), as an XMLHttpRequest when xhr. */
	private static WebApp.Response ajax(WebApp web, String params, String token, boolean xhr) throws Exception {
		// The JSON is URL-encoded as one form field next to _isModel=true. A null token and a
		// non-XHR request are sent as empty header values.
		byte[] body = ("_isModel=true&params=" + java.net.URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8");
		return web.send("POST", "/ajax.do", "application/x-www-form-urlencoded", body,
				"CSRFTOKEN", token == null ? "" : token, "X-Requested-With", xhr ? "XMLHttpRequest" : "");
	}

	private static String login(WebApp web) throws Exception {
		// Logs in as admin and returns the CSRFTOKEN from the JSON body. The WebApp keeps the
		// session for the calls that follow.
		return (String) Json.at(web.post("/ajaxlogin.do", "username", "admin", "password", "admin123").body, "CSRFTOKEN");
	}

	@Test
	public void checkRightGuardsOperations() throws Exception {
		WebApp.port();
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		// Maps person.echo under rights 0101 and 0901. The held right key joins RIGHTID, ACTION
		// and OPERATE, so '0101', 'person' and 'echo' give "0101person.echo", as checked below.
		// refreshAll reloads the right cache before the login.
		jdbc.update("insert into FW_RIGHT2ACTION (RIGHTID, ACTION, OPERATE) values ('0101', 'person', 'echo')");
		jdbc.update("insert into FW_RIGHT2ACTION (RIGHTID, ACTION, OPERATE) values ('0901', 'person', 'echo')");
		PublicRightCache.getInstance().refreshAll(Util.getBean("commDAO"));
		WebApp web = new WebApp();
		String token = login(web);
		IOperator operator = (IOperator) web.session().getAttribute("OPERATOR");
		assertTrue(operator.getActRights().contains("0101person.echo"));

		WebApp.param("CHECK_RIGHT", "1");
		try {
			// MenuId 01 has no row for person.echo, so the call is refused. The ids 0101 and 0901
			// are matched in FW_RIGHT2ACTION and answer flag 1.
			WebApp.Response r = ajax(web, oper("person.echo", "01"), token, false);
			assertEquals("抱歉，您没有权限对此资源进行访问!", Json.at(r.body, "message"));
			// a menu id whose key has the same hashCode as the held 0101person.echo
			r = ajax(web, oper("person.echo", "/P01"), token = r.header("CSRFTOKEN"), false);
			assertEquals("抱歉，您没有权限对此资源进行访问!", Json.at(r.body, "message"));
			r = ajax(web, oper("person.echo", "0101"), token = r.header("CSRFTOKEN"), false);
			assertEquals("1", Json.at(r.body, "flag"));
			r = ajax(web, oper("person.echo", "0901"), token = r.header("CSRFTOKEN"), false);
			assertEquals("1", Json.at(r.body, "flag"));
			// Once person is listed in GGFW_GGACTIONS, its operation passes even under the
			// unmatched MenuId 01.
			WebApp.param("GGFW_GGACTIONS", "fw_x|person");
			r = ajax(web, oper("person.echo", "01"), token = r.header("CSRFTOKEN"), false);
			assertEquals("1", Json.at(r.body, "flag"));
		} finally {
			WebApp.param("CHECK_RIGHT", "0");
			WebApp.param("GGFW_GGACTIONS", null);
		}
	}

	@Test
	public void serviceRightsGuardAjaxAdapter() throws Exception {
		// Calls personService.greet with the name A and the shared prefix B. The answer "B,A" puts
		// the prefix first.
		String[] call = { "parameters", "[{\"serviceId\":\"personService\",\"method\":\"greet\",\"name\":\"A\"}]",
				"shareParameters", "{\"prefix\":\"B\"}" };
		WebApp.param("CHECK_SERVICE2RIGHT", "true");
		try {
			WebApp web = new WebApp().login("admin", "admin123");
			WebApp.Response r = web.post("/ajaxAdapter.do", call);
			// With CHECK_SERVICE2RIGHT on and no FW_SERVICE2RIGHT row, the call fails with FHZ -1
			// and names the service.
			assertEquals("-1", Json.at(r.body, "FHZ"));
			assertTrue(((String) Json.at(r.body, "MSG")).contains("personService"));
			// A pipe-separated list of services that are exempt from the check.
			WebApp.param("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", "otherService|personService");
			assertEquals("B,A", Json.at(web.post("/ajaxAdapter.do", call).body, "RTN"));

			WebApp.param("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", null);
			JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
			// A new session logs in after right 0101 is tied to personService, and the call passes
			// without the exemption.
			jdbc.update("insert into FW_SERVICE2RIGHT (RIGHTID, CONFIGTYPE, CONFIGID) values ('0101', 'ajax', 'personService')");
			assertEquals("B,A", Json.at(new WebApp().login("admin", "admin123").post("/ajaxAdapter.do", call).body, "RTN"));
		} finally {
			WebApp.param("CHECK_SERVICE2RIGHT", null);
			WebApp.param("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", null);
		}
	}

	@Test
	public void ajaxNeedsHeaderTokenAndRefusesRepeats() throws Exception {
		WebApp web = new WebApp();
		String token = login(web);
		String echo = oper("person.echo", UUID.randomUUID().toString());
		// Without the header token, even an XHR is refused with flag CSRF.
		WebApp.Response r = ajax(web, echo, null, true);
		assertEquals("CSRF", Json.at(r.body, "flag"));
		assertEquals("非法请求!", Json.at(r.body, "message"));

		r = ajax(web, echo, token, true);
		assertEquals("1", Json.at(r.body, "flag"));
		// Each accepted call rotates the token. Sending the old token again is refused.
		String next = r.header("CSRFTOKEN");
		assertNotNull(next);
		assertNotEquals(token, next);
		assertEquals("CSRF", Json.at(ajax(web, echo, token, true).body, "flag"));

		// With AJAX_INTERVAL_TIME at 60, the same echo params are refused within 60 seconds even
		// under the valid next token.
		WebApp.param("AJAX_INTERVAL_TIME", "60");
		try {
			r = ajax(web, echo, next, true);
			assertEquals("CSRF", Json.at(r.body, "flag"));
			assertEquals("同一请求重复发送，至少间隔60秒!", Json.at(r.body, "message"));
			// ajaxAdapter.do with no token and no body is refused too, and reports it in FHZ.
			r = web.send("POST", "/ajaxAdapter.do", null, null, "X-Requested-With", "XMLHttpRequest");
			assertEquals("CSRF", Json.at(r.body, "FHZ"));
		} finally {
			WebApp.param("AJAX_INTERVAL_TIME", null);
		}
	}

	@Test
	public void whereClauseDecryptsWithDes() throws Exception {
		SecurityDes des = new SecurityDes();
		// The key is given in hex and turned into a string first. A last argument of false
		// decrypts and true encrypts.
		String key = des.HexTostring("0123456789abcdef");
		assertEquals("Now is the time for all ",
				des.des(key, des.HexTostring("0x3fa40e8a984d48156a271787ab8883f9893d51ec4b563b53"), false));
		// Round trip with a plain string key over text that holds non-ASCII characters.
		assertEquals("XM = '张三'", des.des("k3y", des.des("k3y", "XM = '张三'", true), false));
	}
}
