/*
 * Axis2 RPC client wrapper that sends one operation with positional arguments to a configured
 * endpoint and returns the single string result. It also holds a fixed demonstration that sends a
 * JSON-encoded query to a local service and prints the decoded rows. Both paths take a fresh
 * client from getClient, set the endpoint and timeout, call invokeBlocking, and release the
 * transport in finally; errors are rethrown as AppException. Unlike CallWebService, this class has
 * no SOAP version setting.
 */
package cn.draridex.framework.webservice;

import cn.draridex.framework.comm.dto.ws.ResultDTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.JsonAdapter;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

/**
 * webservice接口客户端代码
 *
 */
public class WebServiceClient {
	// webservice地址
	private String address;

	// 命名空间
	private String namespace;

	// 默认6秒超时
	private long timeout = 6 * 1000;

	/**
	 * @param address
	 *            webservice地址
	 * @param namespace
	 *            命名空间
	 */
	public WebServiceClient(String address, String namespace) {
		this.address = address;
		this.namespace = namespace;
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
		// doAction overwrites this 6000 ms with the instance timeout, and the static demonstration
		// overwrites it with 3000 ms.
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

			// A single String return type makes the client read the first response element as a
			// string, so the cast below holds.
			Class[] returnTypes = new Class[] { String.class };

			QName action = new QName(namespace, method);

			Object[] response = client.invokeBlocking(action, args,
					returnTypes);
			String result = (String) response[0];
			// Null results become "", so a successful call never returns null.
			if (result == null) {
				result = "";
			}
			return result;
		} catch (Exception ex) {
			// Wrapping keeps the original exception as the cause and puts its localized message
			// after a fixed prefix.
			throw new AppException("调用方法出错!" + ex.getLocalizedMessage(), ex);
		} finally {
			if (client != null) {
				// This runs whether or not the call failed, so the connection is released on every
				// path out of the try.
				client.cleanupTransport();
				client.cleanup();
				client = null;
			}
			if (targetEPR != null) {
				targetEPR = null;
			}
		}
	}

	/**
	 * Static overload with no arguments. It uses none of the instance settings; it calls a fixed
	 * local endpoint and namespace with a 3 second timeout.
	 */
	public static void doAction() throws Exception {
		RPCServiceClient client = null;
		EndpointReference targetEPR = null;
		try {
			client = getClient();

			targetEPR = new EndpointReference(
					"http://127.0.0.1:8080/web/services/TestService?wsdl");
			client.getOptions().setTo(targetEPR);
			// 读取超时时间
			client.getOptions().setTimeOutInMilliSeconds(3 * 1000);

			QName action = new QName(
					"http://webservice.framework.example",
					"queryJson");

			// The request is a SqlDTO serialized to JSON and sent as the only argument; its
			// parameter array holds one string and one integer.
			SqlDTO sqlDTO = new SqlDTO();
			sqlDTO.setSql("select name,age from users");
			sqlDTO.setParams(new Object[] { "张三", 20 });
			String reqDTOJson = JsonAdapter.toJson(sqlDTO);

			Object[] objectArgs = new Object[] { reqDTOJson };
			Class[] returnTypes = new Class[] { String.class };

			Object[] response = client.invokeBlocking(action, objectArgs,
					returnTypes);
			String result = (String) response[0];
			// A null answer is reported on the console and ends the method normally instead of
			// throwing.
			if (result == null) {
				System.out.println("没有返回信息");
				return;
			}
			System.out.println("-----------------------------返回信息：");
			// The answer is parsed as a ResultDTO whose rows are maps, and the values under "name"
			// and "age" are printed for each row.
			ResultDTO resDto = JsonAdapter.fromJson(result, ResultDTO.class);
			for (Map<String, Object> oMap : resDto.getResult()) {
				System.out.println("name:" + oMap.get("name") + ",age:"
						+ oMap.get("age"));
			}
		} catch (Exception ex) {
			throw new AppException("调用方法出错!" + ex.getLocalizedMessage(), ex);
		} finally {
			if (client != null) {
				client.cleanupTransport();
				client.cleanup();
				client = null;
			}
			if (targetEPR != null) {
				targetEPR = null;
			}
		}
	}

	/**
	 * Runs the static demonstration call.
	 */
	public static void main(String[] args) throws Exception {

		doAction();

	}

}
