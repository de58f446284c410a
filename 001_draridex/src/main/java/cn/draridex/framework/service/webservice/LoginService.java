/*
 * Authenticates a web-service caller and opens a session for it. The URL-decoded request is parsed
 * into a parameter map, and USERID and PASSWORD are checked by a configurable IWsSecurityInfo
 * bean. An optional per-YWLB business check can follow. On success a DTO holding the operator is
 * stored in the Axis2 service group context under a new key, which is returned as SESSIONID and
 * later read back by SecureTyjkService. Every failure, exceptions included, becomes a reply with
 * FHZ -1.
 */
package cn.draridex.framework.service.webservice;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.comm.msg.model.IMsgModel;
import cn.draridex.framework.service.webservice.jkws.JkwsModel;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.webservice.IWebServiceUtil;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceGroupContext;

public class LoginService {
	public String login(String instr) {
		String outStr = "";
		IWebServiceUtil util = Util.getBean("jkwsUtil");
		String format = "";
		try {
			try {
				// The request is parsed with an empty format, because the reply format is chosen
				// only after YWLB is read from the parsed map.
				instr = URLDecoder.decode(instr,"utf-8");
				IMsgModel reqmodel = util.msg2model(instr, format);
				
				String userid = (String) reqmodel.getMapParams().get("USERID");
				String password = (String) reqmodel.getMapParams().get("PASSWORD");
				String ywlb = (String) reqmodel.getMapParams().get("YWLB");
				// A format configured for this YWLB wins; otherwise the SOAP header's FORMAT
				// element is used, falling back to XML.
				if (!Util.isEmpty(ywlb) && !Util.isEmpty(ConfUtil.getSysParam("JK_WS_FORMAT_"+ ywlb, ""))) {
					format = ConfUtil.getSysParam("JK_WS_FORMAT_"+ ywlb, "");
				} else {
					format = this.getMsgFormat();
				}
				Map<String,String> mInparam = reqmodel.getMapParams();
				String loginService = ConfUtil.getSysParam("JK_WS_DLJK_"+ywlb, "");
				IOperator userInfo = null;
				// When no bean is named under JK_WS_DLJK_ plus YWLB, the built-in WsSecurityInfo
				// checks the credentials through the common DAO.
				if (Util.isEmpty(loginService)) {
					IDAO commDAO = Util.getBean("commDAO");
					WsSecurityInfo wsSecutityInfo = new WsSecurityInfo(commDAO);
					userInfo = wsSecutityInfo.getOperatorByLoginID(userid, password);
				} else {
					IWsSecurityInfo wsSecutityInfo = Util.getBean(loginService);
					userInfo = wsSecutityInfo.getOperatorByLoginID(userid, password);
				}
				
				boolean isLegalUser = false;
				if (userInfo.getCheckResult()) {
					@SuppressWarnings("unused")
					String operId = userInfo.getOperID();
					String ywjy ="";
					if(!Util.isEmpty(ywlb)){//先判断登录成功后是否还要进一步业务校验
						// Unlike the keys above, this key uppercases and trims YWLB and is read
						// with getParam rather than getSysParam.
						ywjy = ConfUtil.getParam("JK_WS_DLJY_"+ywlb.toUpperCase().trim(),"").trim();
					}
					
					if (Util.isEmpty(ywlb) || Util.isEmpty(ywjy)){
						isLegalUser = true;
					}
					else{					
						// The configured check is split on dots and its first two parts go to
						// Util.doMethod, so "a.b" passes "a" and "b"; a value without a dot throws
						// and ends in an error reply.
						String[] tokens=ywjy.split("\\.");
						IDTO loginDto = new DTO();
						Iterator<Map.Entry<String, String>> it = mInparam.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, String> entry = it.next();
							String param=entry.getKey();
							loginDto.setUserInfo(userInfo);
							loginDto.setValue(param, mInparam.get(param));					
						}
						Object rtn = Util.doMethod(tokens[0], tokens[1], loginDto);
						// Any non-null return counts as a pass; null rejects the login.
						if (rtn != null){
							isLegalUser = true;
						}
					}
				}
				if (isLegalUser) {
					MessageContext  mc = MessageContext.getCurrentMessageContext();
					ServiceGroupContext sc = mc.getServiceGroupContext();
					// The session key joins the user id and a random UUID, so repeated logins by
					// one user get separate sessions.
					String key = userid + ":" + UUID.randomUUID();
					IDTO dto = new DTO();
					dto.setUserInfo(userInfo);
					synchronized(sc){
						sc.setProperty(key, dto);
						sc.setLastTouchedTime(System.currentTimeMillis());
					}
					IMsgModel respmodel = new JkwsModel();
					respmodel.getMapParams().put("FHZ", "1");
					respmodel.getMapParams().put("MSG", userInfo.getCheckMsg());
					respmodel.getMapParams().put("SESSIONID", key);
					outStr = util.model2Msg(respmodel, format);
				} else {
					outStr = util.createMsg("-1", userInfo.getCheckMsg(), format);
				}
			} catch (Exception e) {
				outStr = util.createMsg("-1",Util.exception2String(e,8), format);
			}
		} catch (Throwable e) {
			// 生成错误消息失败时忽略，返回已有内容
		}

		return outStr;
	}

	/** 获取消息格式 **/
	private String getMsgFormat(){
		// XML is the default with no SOAP header or no FORMAT element; with several FORMAT
		// elements the last one's text wins.
		String format = "XML";
		SOAPHeader header = MessageContext.getCurrentMessageContext().getEnvelope().getHeader();
		if(header!=null){
			Iterator list  = header.getChildrenWithLocalName("FORMAT");
			while (list.hasNext()) {
				OMElement element = (OMElement) list.next();
				if(element.getLocalName().equalsIgnoreCase("FORMAT")){		
					format = element.getText();					
				}
			}			
			return format;
		}
		return format;
	}
}
