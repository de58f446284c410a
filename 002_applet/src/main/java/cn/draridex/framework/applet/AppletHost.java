/*
 * Stand-in for the applet's host (a browser plug-in, served nowhere): puts DictCacheApplet into a
 * window and gives it the parameters a page would give. It does the host's part and no more.
 */
package cn.draridex.framework.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * 用法：AppletHost 应用上下文地址 会话ID 用户ID [serviceUrl]
 */
public class AppletHost implements AppletStub {

	private final Map<String, String> params = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		host.params.put("contextPath", args[0]);
		host.params.put("myxxid", args[1]);
		host.params.put("userId", args[2]);
		host.params.put("serviceUrl", args.length > 3 ? args[3] : args[0] + "/jsp/framework/service.jsp");
		DictCacheApplet applet = new DictCacheApplet();
		applet.setStub(host);
		JFrame frame = new JFrame("DictCacheApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(300, 80);
		applet.init();
		frame.setVisible(true);
		applet.start();
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new URL(params.get("contextPath") + "/");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
