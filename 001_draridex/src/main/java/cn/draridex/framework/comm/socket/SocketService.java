/*
 * One thread per accepted connection. The constructor opens the streams, reads the header width
 * and creates the processor; run reads one length-prefixed request, passes it to the processor and
 * writes back the reply. Each connection serves a single request and is then closed.
 */
package cn.draridex.framework.comm.socket;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.ConfUtil;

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
 * socket请求处理线程
 * 
 */
public class SocketService extends Thread {

	/**
	 * 日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SocketService.class);

	/**
	 * socket
	 */
	private Socket socket;
	/**
	 * socket读取流
	 */
	private DataInputStream in;
	/**
	 * socket输出流
	 */
	private PrintWriter out;
	/**
	 * 消息请求长度
	 */
	private int requestLength;
	/**
	 * 消息处理类
	 */
	private ISocketProcessor sp;

	/**
	 * 获取 socket
	 * 
	 * @return
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * 设置 socket
	 * 
	 * @param socket
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * 获取 in
	 * 
	 * @return
	 */
	public DataInputStream getIn() {
		return in;
	}

	/**
	 * 设置 in
	 * 
	 * @param in
	 */
	public void setIn(DataInputStream in) {
		this.in = in;
	}

	/**
	 * 获取 out
	 * 
	 * @return
	 */
	public PrintWriter getOut() {
		return out;
	}

	/**
	 * 设置 out
	 * 
	 * @param out
	 */
	public void setOut(PrintWriter out) {
		this.out = out;
	}

	/**
	 * 处理service 构造函数
	 * 
	 * @param s
	 *            socket
	 * @param className
	 *            处理类名
	 * 
	 * @throws AppException
	 */
	public SocketService(Socket s, String className) {
		try {
			socket = s;
			in = new DataInputStream(socket.getInputStream());
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			// The header width comes from SOCKET_REQUESTMSGLEN, default 10, and must match the
			// header that clients prepend.
			requestLength = (int) ConfUtil.getSysParam2Number("SOCKET_REQUESTMSGLEN", 10L);
			// The processor class is resolved from the SOCKET_PROCESSOR system parameter and needs
			// a public no-argument constructor. A fresh instance is made for each connection.
			Class cs = Class.forName(ConfUtil.getSysParam("SOCKET_PROCESSOR", ""));
			sp = (ISocketProcessor) cs.newInstance();
		} catch (ClassNotFoundException e) {
			throw new AppException("没有找到处理socket请求的实例,详细：" + e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new AppException("初始化输入输出流出错,详细：" + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new AppException("初始化SocketService出错,详细：" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 线程执行，请求处理以及响应
	 * 
	 * @throws AppException
	 */
	public void run() {
		try {
			StringBuffer sMessage = new StringBuffer();
			byte[] bHead = new byte[requestLength];
			in.readFully(bHead);
			String sHead = new String(bHead);
			sMessage.append(sHead);
			// With the default width, the header "0000000042" parses to 42, so 42 body bytes
			// follow.
			int bwlength = Integer.parseInt(sHead.trim());
			byte[] bBody = readBody(in, bwlength);
			String sBody = new String(bBody);
			sMessage.append(sBody);
			// The processor receives header and body together, not the body alone.
			String response = sp.response(sMessage.toString());

			// The reply is written as text plus a line separator, with no length header added.
			out.println(response);
			out.flush();
			in.close();
			out.close();
			socket.close();
		} catch (AppException e) {
			throw e;
		} catch (IOException e) {
			throw new AppException("获取socket输入出错,请检查SOCKETPROCESSOR参数是否设置正确!", e);
		} catch (Exception e) {
			throw new AppException("处理socket请求出错,详细：" + e.getLocalizedMessage(), e);
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * Same chunked exact-length read as in SocketClient: up to 8192 bytes per read until length is
	 * reached. It returns an empty array for zero, throws IOException for a negative length, and
	 * throws EOFException if the stream ends first.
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
