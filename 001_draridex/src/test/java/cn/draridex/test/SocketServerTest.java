package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.demo.service.EchoSocketProcessor;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.socket.SocketClient;

import org.junit.Test;

/**
 * The socket server the started app runs (SOCKET_ENABLE, SOCKET_PORT set by WebApp) with the
 * application's processor SOCKET_PROCESSOR: messages framed by a 10-byte length header.
 */
public class SocketServerTest {

	private static String frame(String body) throws Exception {
		return String.format("%10d", body.getBytes("UTF-8").length) + body;
	}

	@Test
	public void framedRequestIsAnsweredWhileEnabledAndRefusedOnceOff() throws Exception {
		WebApp.param("SOCKET_ENABLE", "true");
		WebApp.param("SOCKET_PROCESSOR", EchoSocketProcessor.class.getName());
		SocketClient client = new SocketClient("127.0.0.1", WebApp.socketPort);
		assertEquals(frame("ECHO:你好,socket"), client.request(frame("你好,socket")));
		assertEquals(frame("ECHO:"), client.request(frame("")));

		// switched off: the next connection is closed unanswered and the server stops listening
		WebApp.param("SOCKET_ENABLE", "false");
		for (String expected : new String[] { "获取服务器返回信息出错", "无法建立socket连接" }) {
			Thread.sleep(200);
			try {
				client.request(frame("again"));
				fail();
			} catch (AppException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(expected));
			}
		}
	}
}
