package cn.draridex.demo.service;

import cn.draridex.framework.comm.socket.ISocketProcessor;

import java.nio.charset.StandardCharsets;

/**
 * A socket processor of an application: answers "ECHO:" and the request's body, framed with a
 * 10-byte length header as the request was.
 */
public class EchoSocketProcessor implements ISocketProcessor {

	@Override
	public String response(String req) {
		String body = "ECHO:" + req.substring(10);
		return String.format("%10d", body.getBytes(StandardCharsets.UTF_8).length) + body;
	}
}
