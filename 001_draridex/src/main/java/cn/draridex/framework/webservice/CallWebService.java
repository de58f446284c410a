/*
 * Calls one operation on a remote SOAP service through the Axis2 RPC client and returns the single
 * string it answers with. A caller builds an instance with the endpoint address, the namespace and
 * optionally a SOAP envelope URI, may adjust the timeout, then calls doAction. Each call creates a
 * fresh client from getClient, applies the instance settings over the client defaults, invokes the
 * operation, and releases the client's transport in a finally block. Failures surface as
 * AppException wrapping the original cause.
 */
package cn.draridex.framework.webservice;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.Util;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

/**
 * 调用WebService接口方法
 *
 */
public class CallWebService {
	// webservice地址
	private String address;

	// 命名空间
	private String namespace;

	// 默认6秒超时
	private long timeout = 6 * 1000;
	// soap协议版本(http://schemas.xmlsoap.org/soap/envelope/是soap11
	// http://www.w3.org/2003/05/soap-envelope为soap12)
	private String soapVersionURI;
	// soap11版本
	public static final String soap11 = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * Passed as soapVersionURI to force SOAP 1.2 envelopes; without an override the client keeps
	 * the Axis2 default version.
	 */
	public static final String soap12 = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * @param address
	 *            webservice地址
	 * @param namespace
	 *            命名空间
	 */
	public CallWebService(String address, String namespace) {
		this.address = address;
		this.namespace = namespace;
	}

	/**
	 * @param address
	 *            webservice地址
	 * @param namespace
	 *            命名空间
	 * @param soapVersionURI
	 *            soap协议版本
	 */
	public CallWebService(String address, String namespace, String soapVersionURI) {
		this(address, namespace);
		this.soapVersionURI = soapVersionURI;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * 获取webService客户端操作
	 * 
	 * @return
	 * @throws AxisFault
	 */
	private static RPCServiceClient getClient() throws AxisFault {
		RPCServiceClient serviceClient = new RPCServiceClient();
		Options options = serviceClient.getOptions();
		// doAction replaces this 6000 ms with the instance timeout before it invokes; session
		// management keeps the HTTP session across calls made with the same client object.
		options.setTimeOutInMilliSeconds(6000);
		options.setManageSession(true);
		return serviceClient;
	}

	/**
	 * 调用远程方法
	 * 
	 * @param method
	 *            方法名字
	 * @param args
	 *            调用参数
	 * @return 返回的字符串, 为null时返回空串
	 * @throws Exception
	 */
	public String doAction(String method, Object[] args) throws Exception {
		RPCServiceClient client = null;
		EndpointReference targetEPR = null;
		try {
			client = getClient();

			targetEPR = new EndpointReference(address);
			client.getOptions().setTo(targetEPR);
			// 读取超时时间
			client.getOptions().setTimeOutInMilliSeconds(timeout);
			// The SOAP version is overridden only when Util.isEmpty rejects soapVersionURI. The
			// two-argument constructor leaves the field null.
			if (!Util.isEmpty(soapVersionURI)) {
				client.getOptions().setSoapVersionURI(soapVersionURI);
			}

			// Declaring String as the only return type makes the client read the first response
			// element as a string, so the cast of response[0] holds.
			Class[] returnTypes = new Class[] { String.class };

			QName action = new QName(namespace, method);

			Object[] response = client.invokeBlocking(action, args,
					returnTypes);
			String result = (String) response[0];
			// A null answer becomes "", so a successful call never returns null.
			if (result == null) {
				result = "";
			}
			return result;
		} catch (Exception ex) {
			// Any failure, including an AxisFault from the service, is rethrown as AppException
			// with its localized message appended to a fixed prefix.
			throw new AppException("调用方法出错!" + ex.getLocalizedMessage(), ex);
		} finally {
			if (client != null) {
				// This runs on success and on failure, so the connection is released before the
				// client is dropped.
				client.cleanupTransport();
				client.cleanup();
				client = null;
			}
			if (targetEPR != null) {
				targetEPR = null;
			}
		}
	}
	public static void main(String[] args) throws Exception{
		// Example call that forces SOAP 1.1 and sends two strings as positional arguments.
		CallWebService ws = new CallWebService("http://...", "...",soap11);
		String[] fds = new String[]{"fds","fds"};
		ws.doAction("method", fds);
	}
}
