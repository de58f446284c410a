package cn.draridex.test;

import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.SysConfCache;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.jdbc.core.JdbcTemplate;

import example.vendor.workflow.webService.impl.BpmWebServiceImplService;

/**
 * The web app as web.xml starts it, in an embedded Jetty on a free loopback port (one per test
 * JVM), and an HTTP client that keeps its own session cookie. Pages of src/test/webapp are served
 * beside those of src/main/webapp; the app logs requests refused for want of a login
 * (LOG_SESSION_TIMEOUT) and starts its socket server on a free port (socketPort).
 */
public class WebApp {

	public static final String CONTEXT = "/draridex";

	private static Server server;

	private static int port;

	/** The port of the socket server the app starts. */
	public static int socketPort;

	private final CookieManager cookies = new CookieManager();

	public static synchronized int port() {
		if (server == null) {
			try {
				server = new Server();
				ServerConnector connector = new ServerConnector(server);
				connector.setHost("127.0.0.1");
				server.addConnector(connector);
				System.setProperty("LOG_SESSION_TIMEOUT", "true");
				// the socket server the app starts, on a free loopback port
				ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				socketPort = free.getLocalPort();
				free.close();
				System.setProperty("SOCKET_ENABLE", "true");
				System.setProperty("SOCKET_PORT", String.valueOf(socketPort));
				WebAppContext webapp = new WebAppContext();
				webapp.setContextPath(CONTEXT);
				webapp.setBaseResource(new ResourceCollection(new String[] { "src/test/webapp", "src/main/webapp" }));
				webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
				// the Struts tags' TLD, as the container finds it in WEB-INF/lib
				webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts2-core-[^/]*\\.jar$");
				// the BPM stand-in on a free loopback port; the app reads these settings when it starts
				System.setProperty("BPM_WORKFLOW_OSNAME", "draridex");
				System.setProperty("BPM_WORKFLOW_KEY", "test-key");
				System.setProperty("BPM_WORKFLOW_WSDL_LOCATION", BpmWebServiceImplService.start(0, "draridex", "test-key"));
				webapp.setParentLoaderPriority(true);
				webapp.setThrowUnavailableOnStartupException(true);
				server.setHandler(webapp);
				server.start();
				port = connector.getLocalPort();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return port;
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port() + CONTEXT + path;
	}

	/** One HTTP answer. */
	public static class Response {
		public int status;
		public String body;
		public Map<String, List<String>> headers;

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (name.equalsIgnoreCase(e.getKey())) {
					return e.getValue().get(0);
				}
			}
			return null;
		}
	}

	public Response get(String path, String... headers) throws Exception {
		return send("GET", path, null, null, headers);
	}

	/** Posts form fields given as name, value, name, value... */
	public Response post(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return send("POST", path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
	}

	public Response send(String method, String path, String contentType, byte[] body, String... headers) throws Exception {
		URL url = new URL(path.startsWith("http") ? path : url(path));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		StringBuilder cookie = new StringBuilder();
		for (HttpCookie c : cookies.getCookieStore().get(new URI("http://127.0.0.1/"))) {
			cookie.append(cookie.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
		}
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		Response r = new Response();
		r.status = conn.getResponseCode();
		r.headers = conn.getHeaderFields();
		for (Map.Entry<String, List<String>> e : r.headers.entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
				for (String v : e.getValue()) {
					for (HttpCookie c : HttpCookie.parse(v)) {
						if ("JSESSIONID".equals(c.getName())) {
							cookies.getCookieStore().add(new URI("http://127.0.0.1/"), c);
						}
					}
				}
			}
		}
		InputStream in = r.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		r.body = buf.toString("UTF-8");
		return r;
	}

	/** The session id this client holds, or null. */
	public String sessionId() throws Exception {
		for (HttpCookie c : cookies.getCookieStore().get(new URI("http://127.0.0.1/"))) {
			if ("JSESSIONID".equals(c.getName())) {
				return c.getValue();
			}
		}
		return null;
	}

	/** Sets (null: removes) a database parameter (AA01) and reloads the parameter cache. */
	public static void param(String key, String value) throws Exception {
		port();
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		jdbc.update("delete from AA01 where AAA001 = ?", key);
		if (value != null) {
			jdbc.update("insert into AA01 (AAA001, AAA005) values (?, ?)", key, value);
		}
		SysConfCache.getInstance().refreshAll(Util.getBean("commDAO"));
	}

	/** Gives a right the URLs (rows of FW_RIGHT2URL) and reloads the right-to-URL map. */
	public static void grant(String rightId, String... urls) throws Exception {
		port();
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		for (String url : urls) {
			jdbc.update("insert into FW_RIGHT2URL (RIGHTID, URL) values (?, ?)", rightId, url);
		}
		String rightSwitch = "CACHE_SWITCH_" + Cache.CACHE_RIGHT.name;
		System.setProperty(rightSwitch, "false");
		ConfUtil.getRight();
		System.clearProperty(rightSwitch);
	}

	/** This client's session as the server holds it (after a request made one). */
	public HttpSession session() throws Exception {
		SessionHandler sessions = ((WebAppContext) server.getHandler()).getSessionHandler();
		for (HttpCookie c : cookies.getCookieStore().get(new URI("http://127.0.0.1/"))) {
			if ("JSESSIONID".equals(c.getName())) {
				return sessions.getSession(sessions.getSessionIdManager().getId(c.getValue()));
			}
		}
		return null;
	}

	/** Logs in through ajaxlogin.do and fails the test on a refusal. */
	public WebApp login(String user, String password) throws Exception {
		Response r = post("/ajaxlogin.do", "username", user, "password", password);
		if (!r.body.contains("\"FHZ\":\"1\"")) {
			throw new AssertionError("login refused: " + r.body);
		}
		return this;
	}
}
