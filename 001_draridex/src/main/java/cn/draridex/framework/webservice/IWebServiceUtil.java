package cn.draridex.framework.webservice;

import cn.draridex.framework.comm.msg.model.IMsgModel;

/**
 * webservice处理的核心服务类
 *
 */
public interface IWebServiceUtil {
	/**
	 * 将报文转为model
	 * @param msg
	 * @param msgType
	 * @return
	 * @throws Exception
	 */
	IMsgModel msg2model(String msg,String msgType) throws Exception;
	
	/**
	 * 构造通用报文头
	 * @param header
	 * @param body
	 * @param msgType
	 * @return
	 * @throws Exception
	 */
	String createMsg(String header,String body,String msgType) throws Exception;
	/**
	 * 将对象转换为报文
	 * @param model
	 * @param msgType
	 * @return
	 * @throws Exception
	 */
	String model2Msg(IMsgModel model,String msgType) throws Exception;

}
