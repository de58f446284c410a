/*
 * Checks the dictionaries sent for local storage and the dictionary-cache applet against the
 * running app. The class setup registers one big dictionary, fw_operator, provided by the
 * operatorBigDict bean, plus a dynamic dictionary, then refreshes the configuration cache. The
 * AJAX test compares dictionary versions; the applet tests point user.home at a temporary folder,
 * drive DictCacheApplet through a hand-made AppletStub and wait for its status label, and are
 * skipped without a display.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.applet.DictCacheApplet;
import cn.draridex.framework.comm.cache.SysConfCache;
import cn.draridex.framework.util.Util;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The local-storage dictionaries and the dictionary-cache applet against the started app. */
public class BigDictTest {

	@BeforeClass
	public static void configureBigDict() throws Exception {
		WebApp.port();
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		// Deleting first lets the class run again against the same database.
		jdbc.update("delete from AA01 where AAA001 in ('app.bigdicts', 'bigdicts.fw_operator')");
		jdbc.update("insert into AA01 (AAA001, AAA005) values ('app.bigdicts', 'fw_operator')");
		// app.bigdicts lists the big dictionary names; bigdicts.<name> names the bean that
		// provides each one.
		jdbc.update("insert into AA01 (AAA001, AAA005) values ('bigdicts.fw_operator', 'operatorBigDict')");
		// H2's MERGE ... KEY lets this run again without a duplicate; dyndict_oper is queried by
		// the applet test below.
		jdbc.update("merge into FW_QUERYSQL (ID, NAME, SQLSTR) key (ID) values ('dyndict_oper', '操作员', "
				+ "'select LOGINID AAA102, OPERNAME AAA103 from FW_OPERATOR')");
		// Refreshed so the rows written above take effect.
		SysConfCache.getInstance().refreshAll(Util.getBean("commDAO"));
	}

	@Test
	public void dictionariesAreSentOnlyToAnOlderVersion() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		// The server's version is V1: V0 gets NEEDDOWN true and the dictionaries, while V1 below
		// gets NEEDDOWN false and no DICTS.
		String body = web.post("/ajaxAdapter.do", "parameters",
				"[{\"serviceId\":\"localStorageDictService\",\"method\":\"getDict\",\"VERSION\":\"V0\"}]",
				"shareParameters", "").body;
		assertEquals(true, Json.at(body, "RTN.NEEDDOWN"));
		assertEquals("V1", Json.at(body, "RTN.DICTVERSION"));
		assertEquals("女", Json.at(body, "RTN.DICTS.AAC004.1.2"));
		List<?> columns = (List<?>) Json.at(body, "RTN.BIGDICTS.fw_operator.columns");
		// The four provider columns come first; a _DIC_ column for AAE100 follows at index 4, and
		// colDict ties index 3 to dictionary AAE100.
		assertEquals("_DIC_AAE100", columns.get(4));
		assertEquals("AAE100", Json.at(body, "RTN.BIGDICTS.fw_operator.colDict.3"));
		body = web.post("/ajaxAdapter.do", "parameters",
				"[{\"serviceId\":\"localStorageDictService\",\"method\":\"getDict\",\"VERSION\":\"V1\"}]",
				"shareParameters", "").body;
		assertEquals(false, Json.at(body, "RTN.NEEDDOWN"));
		assertEquals(null, Json.at(body, "RTN.DICTS"));
	}

	@Test
	public void appletDownloadsOnceThenUsesLocalCopy() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		WebApp web = new WebApp().login("admin", "admin123");
		// A fresh user.home makes the applet's local copy start empty; it is restored in finally.
		File home = Files.createTempDirectory("applet-home").toFile();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		// Code 9 is one that AAE100's dictionary does not hold, used by the check below; it is set
		// back to 0 in finally.
		jdbc.update("update FW_OPERATOR set AAE100 = '9' where LOGINID = 'wsold'");
		try {
			String context = WebApp.url("");
			DictCacheApplet applet = start(context, context + "/jsp/framework/service.jsp", web.sessionId());
			// The local copy lives under host, port, context and userId 1001.
			File dir = new File(home, "127.0.0.1/" + WebApp.port() + "/draridex/1001");
			assertTrue(new File(dir, "bigDict").isFile() && new File(dir, "aa10").isFile());
			assertTrue(applet.getDict("AAC004", "", "").contains("\"女\""));
			assertTrue(applet.getHeaders("fw_operator").contains("_DIC_AAE100"));
			String page = applet.selectPage("fw_operator", "系统管理", 0, 10);
			assertEquals(1.0, Json.at(page, "total"));
			assertEquals("有效", Json.at(page, "pageData.0.4"));
			// a code that its dictionary does not hold stays as it is
			assertEquals("9", Json.at(applet.selectPage("fw_operator", "失效接口", 0, 10), "pageData.0.4"));
			assertEquals(2, ((List<?>) Json.at(applet.selectPage("fw_operator", "", 0, 2), "pageData")).size());
			assertTrue(applet.getDict("dyndict_oper", "LOGINID='admin'", "").contains("系统管理员"));
			// same version again: the local copy serves, the download URL is never asked
			applet = start(context, context + "/no/such/service.jsp", web.sessionId());
			assertTrue(applet.getHeaders("fw_operator").contains("OPERNAME"));
		} finally {
			System.setProperty("user.home", userHome);
			jdbc.update("update FW_OPERATOR set AAE100 = '0' where LOGINID = 'wsold'");
		}
	}

	@Test
	public void appletDownloadsWhenTheServerVersionIsNumericallyNewerOrTheLocalOneIsNoVersion() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File home = Files.createTempDirectory("applet-home").toFile();
		File dir = new File(home, "127.0.0.1/" + WebApp.port() + "/draridex/1001");
		dir.mkdirs();
		// Local V9 against server V10: compared as numbers, 10 > 9 means a download, though as
		// strings V10 sorts before V9.
		writeLog(dir, "V9");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		System.setProperty("DICT_VERSION", "V10");
		try {
			String context = WebApp.url("");
			DictCacheApplet applet = start(context, context + "/jsp/framework/service.jsp", new WebApp().login("admin", "admin123").sessionId());
			assertTrue(applet.getDict("AAC004", "", "").contains("\"女\""));
			// an earlier start with an expired session left the timeout page as the local version
			System.clearProperty("DICT_VERSION");
			WebApp expired = new WebApp();
			// Without a session getDict.jsp redirects; the page at Location is what an expired
			// start would have stored as its version.
			String page = expired.get(expired.post("/jsp/framework/getDict.jsp?dictName=DICT_VERSION").header("Location")).body;
			assertTrue(page.contains("UTF-8"));
			writeLog(dir, page);
			// The data files are removed so this start has to download again.
			new File(dir, "aa10").delete();
			new File(dir, "bigDict").delete();
			applet = start(context, context + "/jsp/framework/service.jsp", new WebApp().login("admin", "admin123").sessionId());
			assertTrue(applet.getDict("AAC004", "", "").contains("\"女\""));
			// a start whose download failed, then closed, leaves nothing that the next start trusts
			for (String f : new String[] { "log", "aa10", "bigDict" }) {
				new File(dir, f).delete();
			}
			// A missing service URL makes init end in the failure state; destroy closes that
			// applet before the next start.
			start(context, context + "/no/such/service", new WebApp().login("admin", "admin123").sessionId(), "初始化失败！").destroy();
			applet = start(context, context + "/jsp/framework/service.jsp", new WebApp().login("admin", "admin123").sessionId());
			assertTrue(applet.getDict("AAC004", "", "").contains("\"女\""));
		} finally {
			System.setProperty("user.home", userHome);
			System.clearProperty("DICT_VERSION");
		}
	}

	private static void writeLog(File dir, String version) throws Exception {
		// The version is stored as a serialized String in the file named log.
		ObjectOutputStream log = new ObjectOutputStream(new FileOutputStream(new File(dir, "log")));
		log.writeObject(version);
		log.close();
	}

	private static DictCacheApplet start(String context, String serviceUrl, String session) throws Exception {
		// The label state after a successful start.
		return start(context, serviceUrl, session, "双击刷新字典");
	}

	private static DictCacheApplet start(final String context, String serviceUrl, String session, String state) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("contextPath", context);
		params.put("serviceUrl", serviceUrl);
		params.put("userId", "1001");
		params.put("myxxid", session);
		DictCacheApplet applet = new DictCacheApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				// Both bases are the context URL with a trailing slash.
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					return new URL(context + "/");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				// No browser context; the applet's values come from getParameter.
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		// The first component of the content pane is the status label.
		JLabel label = (JLabel) applet.getContentPane().getComponent(0);
		// Polls every 100 ms up to 300 times, about 30 s, until the label shows the expected
		// state.
		for (int i = 0; i < 300 && !state.equals(label.getText()); i++) {
			Thread.sleep(100);
		}
		assertEquals(state, label.getText());
		return applet;
	}
}
