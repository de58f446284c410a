/*
 * Blocking socket client that opens a new connection on each request call, writes the request
 * text, reads a length-prefixed reply and closes. The reply is a header of responseLength bytes
 * holding a decimal body length, then exactly that many body bytes; the call returns header and
 * body joined.
 */
package cn.draridex.framework.comm.socket;

import cn.draridex.framework.comm.exception.AppException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket 通讯客户端
 * 
 */
public class SocketClient {

	/**
	 * 日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SocketClient.class);

	/**
	 * 访问服务端IP
	 */
	private String ip;

	/**
	 * 访问服务端端口号
	 */
	private int port;

	/**
	 * 响应信息长度
	 */
	private int responseLength = 10;

	/**
	 * socket客户端 构造函数
	 * 
	 * @param ip
	 *            指定的ip
	 * @param port
	 *            指定的port
	 * 
	 */
	public SocketClient(String ip, int port) {
		super();
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 获取 port
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 设置 port
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 获取 ip
	 * 
	 * @return
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 设置 ip
	 * 
	 * @param ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 获取 responseLength
	 * 
	 * @return
	 */
	public int getResponseLength() {
		return responseLength;
	}

	/**
	 * 设置 responseLength
	 * 
	 * @param responseLength
	 */
	public void setResponseLength(int responseLength) {
		// The width must equal the header width the server sends, or the header read cuts off the
		// length digits or takes in body bytes.
		this.responseLength = responseLength;
	}

	/**
	 * 请求发送
	 * 
	 * @param data
	 *            参数请求字符串
	 * @return
	 */
	public String request(String data) {
		StringBuffer serverMsg = new StringBuffer();
		Socket socket = null;
		try {
			socket = new Socket(ip, port);
		} catch (Exception e) {
			throw new AppException("无法建立socket连接,请检查ip和端口配置!", e);
		}
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			DataInputStream in = new DataInputStream(socket.getInputStream());

			// The text goes out as given plus a line separator, with no header added here, so a
			// server such as SocketService, which reads a length header first, needs data to begin
			// with one.
			out.println(data);
			out.flush();
			byte[] bHead = new byte[responseLength];
			in.readFully(bHead);
			String sHead = new String(bHead);
			serverMsg.append(sHead);
			// The header is trimmed before parsing, so a space-padded header like "       123"
			// gives 123. A non-numeric header fails here and is wrapped in AppException.
			int bwlength = Integer.parseInt(sHead.trim());
			byte[] bBody = readBody(in, bwlength);
			String sBody = new String(bBody);
			serverMsg.append(sBody);
			in.close();
			out.close();
			socket.close();
		} catch (Exception e) {
			throw new AppException("获取服务器返回信息出错,详细：" + e.getLocalizedMessage(), e);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
			}
		}
		return serverMsg.toString();
	}

	/**
	 * Reads exactly length bytes in chunks of up to 8192, looping because read may return fewer;
	 * 20000 becomes reads of 8192, 8192 and 3616 at best. Zero returns an empty array, a negative
	 * length fails, and an early end of stream throws EOFException.
	 */
	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("报文长度无效: " + length);
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}
}
