/*
 * Tests the filters by sending requests through WebApp and reading status codes, redirect
 * Locations and bodies. Class setup registers /submit.do as a double-submit URL granted to right
 * 0101. Switches are set with WebApp.param or system properties and cleared in finally blocks. The
 * last two tests read the login picture caches and the files and page built from them.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.CacheItem;
import cn.draridex.framework.comm.cache.DblSubmitUrlCache;
import cn.draridex.framework.comm.cache.LoginOtherSysCache;
import cn.draridex.framework.comm.cache.LoginPictureCache;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The filters of web.xml (SecurityFilter, AutoSetUserAdapterFilter, AthorityFilter), the form
 * token of submit.jsp (src/test/webapp) and what the start loads.
 */
public class SecurityFiltersTest {

	/**
	 * The login page, which is reachable without a session.
	 */
	private static final String LOGIN = "/jsp/framework/login.jsp";

	/** Right 0101 may open submit.jsp and post to submit.do, which takes one post per form token. */
	@BeforeClass
	public static void submitPage() throws Exception {
		WebApp.port();
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		// init runs after the insert, so the cache holds /submit.do.
		jdbc.update("insert into FW_DBLSUBMIT_URL (URL) values ('/submit.do')");
		WebApp.grant("0101", "/submit.do");
		DblSubmitUrlCache.init();
	}

	@Test
	public void anonymousRequestsAreRefusedAndLogged() throws Exception {
		WebApp web = new WebApp();
		// Without a session, an XHR gets 401. A page request is redirected to timeout.jsp and
		// writes one FW_LOG4TIMEOUT row of TYPE 1 for the session id.
		assertEquals(401, web.send("POST", "/ajax.do", null, null, "X-Requested-With", "XMLHttpRequest").status);
		WebApp.Response r = web.get("/framework/mainframe.do");
		assertEquals(302, r.status);
		assertTrue(r.header("Location").endsWith("/jsp/framework/timeout.jsp"));
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		assertEquals(1, (int) jdbc.queryForObject("select count(1) from FW_LOG4TIMEOUT where SESSIONID = ? and TYPE = '1'",
				Integer.class, web.session().getId()));
		// Other JSPs redirect to the login page, while the login and timeout pages open.
		assertTrue(web.get("/jsp/framework/mainframe.jsp").header("Location").endsWith(LOGIN));
		assertEquals(200, web.get(LOGIN).status);
		assertEquals(200, web.get("/jsp/framework/timeout.jsp").status);
	}

	@Test
	public void menuUrlsFollowRightsAndPasswordChange() throws Exception {
		WebApp admin = new WebApp().login("admin", "admin123");
		assertEquals(200, admin.get("/submit.jsp").status);
		// other.jsp under RightID 0101 is sent to error.jsp, while submit.jsp opens.
		WebApp.Response r = admin.get("/other.jsp?RightID=0101");
		assertEquals(302, r.status);
		assertTrue(r.header("Location").endsWith("/jsp/framework/error.jsp"));
		r = admin.get("/framework/mainframe.do");
		assertEquals(200, r.status);
		assertTrue(r.body.contains("系统管理员"));

		// user still has PWMODIFIED 0, as restored at 465, so mainframe redirects to
		// pwdrest_u.jsp, which stays reachable.
		WebApp user = new WebApp().login("user", "user123");
		r = user.get("/framework/mainframe.do");
		assertTrue(r.header("Location").endsWith("/jsp/framework/security/pwdrest_u.jsp"));
		assertEquals(200, user.get("/jsp/framework/security/pwdrest_u.jsp").status);
	}

	@Test
	public void operatorChangesThePasswordFirst() throws Exception {
		WebApp user = new WebApp().login("user", "user123");
		String pwdrest = "/framework/security/pwdrest.do";
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		try {
			// A wrong old password is reported in the body. The right one redirects to mainframe,
			// and the new password then works for a fresh login.
			assertTrue(user.post(pwdrest, "oldPassword", "wrong", "newPassword", "new123").body.contains("您填写的原密码错误!"));
			WebApp.Response r = user.post(pwdrest, "oldPassword", "user123", "newPassword", "new123");
			assertTrue(r.header("Location").endsWith("/framework/mainframe.do"));
			assertTrue(user.get("/framework/mainframe.do").body.contains("普通操作员"));
			new WebApp().login("user", "new123");
		} finally {
			// Restores the stored hash and PWMODIFIED 0, because other tests log in with user123
			// and expect the password redirect.
			jdbc.update("update FW_OPERATOR set PASSWORD = ?, PWMODIFIED = ? where LOGINID = ?",
					"db7b64e9bc29dd8ee0ce83b7a4b5cb", "0", "user");
		}
	}

	private static String[] tokenFields(String page) {
		List<String> fields = new ArrayList<String>();
		// Collects hidden _FW_ name and value pairs in page order. Exactly three fields are
		// expected: index 1 holds the token name, 3 the token value and 5 the page URL.
		Matcher m = Pattern.compile("name=\"(_FW_\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			fields.add(m.group(1));
			fields.add(m.group(2));
		}
		assertEquals(6, fields.size());
		return fields.toArray(new String[0]);
	}

	@Test
	public void formTokenTakesOneSubmit() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		String page = web.get("/submit.jsp").body;
		// Loading the page twice gives the same token, and a second post with an accepted token is
		// refused.
		assertEquals(page, web.get("/submit.jsp").body);
		String[] form = tokenFields(page);
		assertEquals("SUBMIT_TOKEN_NAME", form[1]);
		assertEquals(WebApp.CONTEXT + "/submit.jsp", form[5]);
		assertEquals("1", Json.at(web.post("/submit.do", form).body, "FHZ"));
		assertTrue(web.post("/submit.do", form).body.contains("请勿重复提交"));

		String[] next = tokenFields(web.get("/submit.jsp").body);
		// After a submit, the page carries a new token. Posting it with another page URL is
		// refused without spending it, since the same token then succeeds.
		assertNotEquals(form[3], next[3]);
		String[] otherPage = next.clone();
		otherPage[5] = WebApp.CONTEXT + "/other.jsp";
		assertTrue(web.post("/submit.do", otherPage).body.contains("请勿重复提交"));
		assertEquals("1", Json.at(web.post("/submit.do", next).body, "FHZ"));
	}

	@Test
	public void securityFilterRefusesUnsafeRequests() throws Exception {
		WebApp web = new WebApp();
		WebApp.Response r = web.get(LOGIN);
		assertEquals(200, r.status);
		// Even the login page gets these headers. PUT and script markup in the query string or
		// form values get 403.
		assertEquals("1; mode=block", r.header("X-XSS-Protection"));
		assertEquals("nosniff", r.header("X-Content-Type-Options"));
		assertEquals(403, web.send("PUT", LOGIN, null, null).status);
		assertEquals(403, web.get(LOGIN + "?q=%3Cscript%3Ealert(1)%3C/script%3E").status);
		assertEquals(403, web.post("/ajaxlogin.do", "username", "<img src='x.gif'>", "password", "p").status);
		// every value of a repeated parameter is checked; a line break does not hide a script scheme
		assertEquals(403, web.post("/ajaxlogin.do", "username", "ab", "username", "<img src='x.gif'>", "password", "p").status);
		assertEquals(403, web.post("/ajaxlogin.do", "username", "a\njavascript:x", "password", "p").status);

		// UNSAFE_QUERYSTR adds words that match without regard to case, and they also apply to
		// posted values. UNSAFE_STRICTSPARAMS names the parameters checked against
		// UNSAFE_STRICTQUERYSTR, so # is refused in username but passes in password.
		WebApp.param("UNSAFE_QUERYSTR", "hack|evil");
		WebApp.param("UNSAFE_STRICTSPARAMS", "username");
		WebApp.param("UNSAFE_STRICTQUERYSTR", "#");
		try {
			assertEquals(403, web.get(LOGIN + "?q=an+EVIL+one").status);
			assertEquals(403, web.post("/ajaxlogin.do", "username", "hacker", "password", "p").status);
			assertEquals(403, web.post("/ajaxlogin.do", "username", "a#b", "password", "p").status);
			assertEquals(200, web.post("/ajaxlogin.do", "username", "ab", "password", "p#q").status);
		} finally {
			WebApp.param("UNSAFE_QUERYSTR", null);
			WebApp.param("UNSAFE_STRICTSPARAMS", null);
			WebApp.param("UNSAFE_STRICTQUERYSTR", null);
		}
		assertEquals(200, web.get(LOGIN + "?q=evil").status);

		// A pipe-separated list of allowed referer prefixes. Another site gets 403, while pages
		// under the app URL or the listed site pass.
		System.setProperty("SECURITY_HTTPREFERER", "http://a.example/|" + WebApp.url("/"));
		try {
			assertEquals(403, web.get(LOGIN, "Referer", "http://b.example/draridex/").status);
			assertEquals(200, web.get(LOGIN, "Referer", WebApp.url("/jsp/x.jsp")).status);
			assertEquals(200, web.get(LOGIN, "Referer", "http://a.example/page").status);
		} finally {
			System.clearProperty("SECURITY_HTTPREFERER");
		}
	}

	@Test
	public void singleSignOnLogsInTheCasUser() throws Exception {
		WebApp web = new WebApp();
		// The first request creates the session that holds the CAS assertion. With SSO_ENABLE on,
		// the login page signs in the assertion's user and redirects to mainframe.
		web.get(LOGIN);
		web.session().setAttribute(AbstractCasFilter.CONST_CAS_ASSERTION, new AssertionImpl("admin"));
		System.setProperty("SSO_ENABLE", "true");
		try {
			WebApp.Response r = web.get(LOGIN);
			assertEquals(302, r.status);
			assertTrue(r.header("Location").endsWith("/framework/mainframe.do"));
			assertTrue(web.get("/framework/mainframe.do").body.contains("系统管理员"));
		} finally {
			System.clearProperty("SSO_ENABLE");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loginPicturesAreWrittenAtStart() throws Exception {
		IDAO dao = Util.getBean("commDAO");
		// The caches hold picture 1 and other system 1 but no picture 2. Their files are served
		// under uploadImags, and login_old.gif gives 404.
		Map<String, CacheItem<Map<String, String>>> pictures = LoginPictureCache.getInstance().getAllItem(dao);
		assertEquals("login_bg.gif", pictures.get("1").getItem().get("IMGNAME"));
		assertFalse(pictures.containsKey("2"));
		Map<String, CacheItem<Map<String, String>>> others = LoginOtherSysCache.getInstance().getAllItem(dao);
		assertEquals("其他系统", others.get("1").getItem().get("TITLE"));

		WebApp web = new WebApp();
		assertTrue(web.get("/uploadImags/fw_login_imgs/login_bg.gif").body.startsWith("GIF89a"));
		assertTrue(web.get("/uploadImags/fw_login_othersys/other_sys.gif").body.startsWith("GIF89a"));
		assertEquals(404, web.get("/uploadImags/fw_login_imgs/login_old.gif").status);
	}

	@Test
	public void loginPageShowsCurrentPicturesAndOtherSystems() throws Exception {
		String page = new WebApp().get(LOGIN).body;
		String imgs = WebApp.CONTEXT + "/uploadImags/";
		// Image paths include the context path, and the retired login_old.gif is absent.
		assertTrue(page.contains("<img src=\"" + imgs + "fw_login_imgs/login_bg.gif\"/>"));
		assertTrue(page.contains("<a href=\"http://127.0.0.1:8080/other\"><img src=\"" + imgs + "fw_login_othersys/other_sys.gif\"/>其他系统</a>"));
		assertFalse(page.contains("login_old.gif"));
	}
}
