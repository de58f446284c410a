/*
 * Calls the app's LoginService and TyjkService over SOAP through CallWebService, and reads the
 * HashParams of each answer with the jkwsUtil bean, which accepts JSON or XML. setUp registers the
 * processor bean and a login requirement for business types DEMO and OTHER. It then adds
 * JKWSOPERTYPE dictionary rows mapping DEMO to JK and OTHER to XX, and refreshes the dictionary
 * cache. Tests log in for a SESSIONID and send messages to process with a business type. The
 * answer's format follows the JK_WS_FORMAT_ parameter of that type, which is set through
 * WebApp.param.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.comm.cache.CacheManager;
import cn.draridex.framework.comm.iface.InitCommWSParamsAbstract;
import cn.draridex.framework.service.webservice.jkws.JkwsModel;
import cn.draridex.framework.tools.InitParam;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.webservice.CallWebService;
import cn.draridex.framework.webservice.IWebServiceUtil;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * LoginService and TyjkService of WEB-INF/services.xml on the started app, called through
 * CallWebService. The business type DEMO (registered in code) hands messages of logged-in
 * operators of type JK (dictionary JKWSOPERTYPE) to the application's demoWsProcessor; OTHER
 * wants operators of type XX.
 */
public class WebServiceTest {

	/**
	 * Namespace of the services, also used by WebServiceDAOTest.
	 */
	static final String NS = "http://webservice.service.framework.draridex.cn";

	static String call(String service, String method, Object... args) throws Exception {
		// Each call builds a new client for the service's URL on the started app.
		return new CallWebService(WebApp.url("/services/" + service), NS).doAction(method, args);
	}

	static String enc(String s) throws Exception {
		// Every message is URL-encoded before it is passed as a SOAP argument.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A JSON message whose HashParams are the name, value pairs. */
	static String json(String... params) {
		// Builds {"HashParams":{"K":"V",...}}. For example, json("USERID", "u", "PASSWORD", "p")
		// gives {"HashParams":{"USERID":"u","PASSWORD":"p"}}. An odd count of arguments overruns
		// the array at params[i + 1].
		StringBuilder s = new StringBuilder("{\"HashParams\":{");
		for (int i = 0; i < params.length; i += 2) {
			s.append(i > 0 ? "," : "").append(Json.quote(params[i])).append(':').append(Json.quote(params[i + 1]));
		}
		return s.append("}}").toString();
	}

	/** An XML message (the structure JkwsModel.toXml writes) whose HashParams are the name, value pairs. */
	static String xml(String... params) {
		// Building the message with JkwsModel gives exactly the XML form the service reads back.
		JkwsModel model = new JkwsModel();
		for (int i = 0; i < params.length; i += 2) {
			model.addParam(params[i], params[i + 1]);
		}
		return model.toXml();
	}

	/** The HashParams of an answer, JSON or XML. */
	static Map<?, ?> params(String answer) throws Exception {
		return ((IWebServiceUtil) Util.getBean("jkwsUtil")).msg2model(answer, "").getMapParams();
	}

	static Map<?, ?> login(String user, String password) throws Exception {
		return params(call("LoginService", "login", enc(json("USERID", user, "PASSWORD", password))));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		WebApp.port();
		// doInit registers the returned parameters: the processor bean and the login requirement
		// for each type.
		new InitCommWSParamsAbstract() {
			public List<InitParam> init() {
				return Arrays.asList(new InitParam("JK_WS_PROCESSOR_DEMO", "demoWsProcessor"), new InitParam("JK_WS_LOGIN_DEMO", "true"),
						new InitParam("JK_WS_PROCESSOR_OTHER", "demoWsProcessor"), new InitParam("JK_WS_LOGIN_OTHER", "true"));
			}
		}.doInit();
		JdbcTemplate db = Util.getBean("jdbcTemplate");
		db.update("insert into AA10 (AAA100, AAA101, AAA102, AAA103) values ('JKWSOPERTYPE', '接口操作员类别', 'DEMO', 'JK')");
		db.update("insert into AA10 (AAA100, AAA101, AAA102, AAA103) values ('JKWSOPERTYPE', '接口操作员类别', 'OTHER', 'XX')");
		// The dictionary cache is refreshed so the new JKWSOPERTYPE rows are seen by the services.
		CacheManager.refreshDict();
	}

	@Test
	public void loginGivesSessionOnlyToValidWebServiceOperator() throws Exception {
		Map<?, ?> ok = login("wsuser", "ws123");
		assertEquals("1", ok.get("FHZ"));
		// The session id starts with the user id and a colon.
		assertTrue(((String) ok.get("SESSIONID")).startsWith("wsuser:"));
		assertEquals("-1", login("wsuser", "wrong").get("FHZ"));
		// An operator past its validity is refused with a message containing 已经过期.
		Map<?, ?> expired = login("wsold", "ws123");
		assertEquals("-1", expired.get("FHZ"));
		assertTrue(((String) expired.get("MSG")).contains("已经过期"));
		// a web operator without a business type is no web-service operator
		assertEquals("-1", login("admin", "admin123").get("FHZ"));
	}

	@Test
	public void processHandsJsonAndXmlMessagesOfLoggedInOperatorToProcessor() throws Exception {
		String session = (String) login("wsuser", "ws123").get("SESSIONID");
		// With the format set to JSON, the answer comes back as JSON. The type is given as
		// lowercase demo and is still handled as DEMO.
		WebApp.param("JK_WS_FORMAT_DEMO", "JSON");
		String answer = call("TyjkService", "process", enc("{\"HashParams\":{\"SESSIONID\":" + Json.quote(session)
				+ ",\"NAME\":\"张三\"},\"DataPackage\":{\"IN\":[{\"A\":\"1\"},{\"A\":\"2\"}]}}"), "demo");
		assertEquals("1", Json.at(answer, "HashParams.FHZ"));
		assertEquals("你好,张三", Json.at(answer, "HashParams.HELLO"));
		assertEquals("2001", Json.at(answer, "HashParams.OPERID"));
		// ROWS counts the IN rows sent, here 2, read as a Double.
		assertEquals(2.0, Json.at(answer, "DataPackage.OUT.0.ROWS"));

		// without a format setting the SOAP header's (none: XML) applies
		WebApp.param("JK_WS_FORMAT_DEMO", null);
		JkwsModel request = new JkwsModel();
		request.addParam("SESSIONID", session);
		request.addParam("NAME", "李四");
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("A", "1");
		request.addRow2DataSet("IN", row);
		// The same DEMO call, now with an XML message built by JkwsModel.
		answer = call("TyjkService", "process", enc(request.toXml()), "DEMO");
		assertTrue(answer.startsWith("<?xml"));
		Map<?, ?> p = params(answer);
		assertEquals("1", p.get("FHZ"));
		assertEquals("你好,李四", p.get("HELLO"));
		// One IN row was sent, so ROWS is 1.
		assertTrue(answer.contains("<Col ColName=\"ROWS\" ColValue=\"1\"/>"));
	}

	@Test
	public void processRefusesWithoutLoginOrForOtherOperatorType() throws Exception {
		// Without a SESSIONID, the message says that parameter is empty.
		assertTrue(((String) params(call("TyjkService", "process", enc(xml("NAME", "x")), "DEMO")).get("MSG")).contains("SESSIONID参数为空"));
		// An unknown session id is answered with FHZ -1 and a message containing 登陆超时.
		Map<?, ?> p = params(call("TyjkService", "process", enc(xml("SESSIONID", "wsuser:none")), "DEMO"));
		assertEquals("-1", p.get("FHZ"));
		assertTrue(((String) p.get("MSG")).contains("登陆超时"));
		String session = (String) login("wsuser", "ws123").get("SESSIONID");
		// OTHER requires operator type XX, and this operator's type JK is refused.
		p = params(call("TyjkService", "process", enc(xml("SESSIONID", session)), "OTHER"));
		assertTrue(((String) p.get("MSG")).contains("业务类别不正确"));
		// A type with no parameters gets a plain string answer instead of a message.
		assertEquals("没有对应业务类别的参数配置信息,请核实!", call("TyjkService", "process", enc(xml()), "NONE"));
	}
}
