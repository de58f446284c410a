/*
 * Accept loop meant to run on its own thread. run binds the port and hands each accepted
 * connection to a new SocketService thread built with the SOCKET_PROCESSOR class.
 */
package cn.draridex.framework.comm.socket;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.ConfUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket 通讯服务端
 * 
 * 
 */
public class SocketServer implements Runnable {

	/**
	 * 日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SocketServer.class);

	/**
	 * 服务监听端口号
	 */
	private int port;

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
	 * socket服务端 构造函数
	 * 
	 * @param port
	 *            模块端口
	 * 
	 */
	public SocketServer(int port) {
		super();
		this.port = port;
	}

	/**
	 * 线程执行 监听端口
	 * 
	 * @throws AppException
	 */
	public void run() {
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			throw new AppException("服务端处理程序新建失败,详细：" + e.getLocalizedMessage(), e);
		}
		try {
			String sEnable;
			while (true) {
				Socket socket = serverSocket.accept();
				// SOCKET_ENABLE is re-read for every connection. Any value but "true" closes that
				// connection and leaves the loop, after which finally closes the listening socket
				// and run returns.
				sEnable = ConfUtil.getParam("SOCKET_ENABLE", "false");
				if (!"true".equals(sEnable)) {
					socket.close();
					break;
				}
				try {
					new SocketService(socket, ConfUtil.getSysParam("SOCKET_PROCESSOR", "")).start();
				} catch (Exception e) {
					try {
						LOGGER.error(e.getLocalizedMessage(), e);
						if (socket != null)
							socket.close();
					} catch (IOException e1) {
					}
				}
			}
		} catch (Exception e) {
			// A failure in accept ends the loop and surfaces as an AppException from run.
			throw new AppException("与客户端建立连接失败,详细：" + e.getLocalizedMessage(), e);
		} finally {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {

			}
		}
	}
}
