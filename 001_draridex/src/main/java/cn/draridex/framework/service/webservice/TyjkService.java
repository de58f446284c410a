/*
 * Acts as a SOAP web-service entry point that sends a URL-encoded request string to a business
 * processor chosen by a business-category code. process reads per-category system parameters to
 * pick a message parser bean, a message format, whether a login check is needed, and the processor
 * bean. The parser turns the decoded text into a model. The optional login check looks up the
 * session id in the Axis2 service-group context, and the processor's result is rendered back in
 * the same format. Exceptions inside the processing block come back as error messages built by the
 * same parser rather than being thrown.
 */
package cn.draridex.framework.service.webservice;

import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.msg.model.IMsgModel;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.webservice.IWebServiceUtil;
import cn.draridex.framework.webservice.IWebserviceProcessor;

import java.net.URLDecoder;
import java.util.Iterator;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceGroupContext;

public class TyjkService {
    public TyjkService() {
    }

    public String process(String instr, String ywlb) throws Exception {
        String outStr = "";
        if (Util.isEmpty(ywlb)) return "请传入对应的业务类别";
        // Keys are built from the normalised code, so " ab" becomes "AB" and the lookups use
        // JK_WS_UTIL_AB, JK_WS_FORMAT_AB and so on.
        ywlb = ywlb.toUpperCase().trim();

        // When no parser is configured for the category, the bean named "jkwsUtil" is used.
        String utilBeanName = ConfUtil.getSysParam("JK_WS_UTIL_" + ywlb, "jkwsUtil");//获取报文解析类
        String reqformat = ConfUtil.getSysParam("JK_WS_FORMAT_" + ywlb, "");            //获取报文格式
        // A configured format wins; otherwise the FORMAT element of the SOAP header is used, and
        // XML is the fallback.
        if (Util.isEmpty(reqformat)) reqformat = getMsgFormat();                        //如果没有该参数，默认按照头自带的
        String checklogin = ConfUtil.getSysParam("JK_WS_LOGIN_" + ywlb, "false");       //获取是否检查登陆参数
        String processorBeanName = ConfUtil.getSysParam("JK_WS_PROCESSOR_" + ywlb, ""); //获取业务处理类
        // The processor parameter is the only one without a usable default, so a missing one ends
        // the call with a plain text reply instead of a formatted message.
        if (Util.isEmpty(processorBeanName)) return "没有对应业务类别的参数配置信息,请核实!";
        IWebServiceUtil util = Util.getBean(utilBeanName);

        // The outer catch absorbs failures while building the error reply itself, so the method
        // then returns whatever outStr already held, which is the empty string if nothing was
        // produced.
        try {
            try {
                // Decoding happens before parsing, so percent escapes and '+' are turned back into
                // characters before msg2model sees the text.
                instr = URLDecoder.decode(instr,"utf-8");          //输入参数urldecode一下
                IMsgModel reqmodel = util.msg2model(instr, reqformat);

                String sessionid = "";
                // Only the exact lowercase text "true" turns the check on; "TRUE" or "1" leave it
                // off.
                if ("true".equals(checklogin)) {
                    sessionid = (String) reqmodel.getMapParams().get("SESSIONID");
                    if (Util.isEmpty(sessionid)) {
                        outStr = util.createMsg("-1", "SESSIONID参数为空,请核实!", reqformat);
                        return outStr;
                    }
                    //判断登陆情况
                    if (!checkLogin(sessionid)) {
                        outStr = util.createMsg("-1", "登陆超时,请重新登陆!", reqformat);
                        return outStr;
                    }
                    //判断操作员业务类别正确性
                    IDTO dto = getUserInfo(sessionid);
                    // The operator's second type must equal the JKWSOPERTYPE dictionary entry for
                    // this category, so a valid session for another category is rejected.
                    String opertype2 = dto.getUserInfo().getOperType2();                    //获取操作员类别
                    if (!opertype2.equals(ConfUtil.getDict("JKWSOPERTYPE", ywlb))) {        //判断是否满足
                        outStr = util.createMsg("-1", "当前操作员的业务类别不正确,请核实!", reqformat);
                        return outStr;
                    }
                    
                    // The session's DTO is attached to the request so the processor can read the
                    // logged-in user.
                    reqmodel.setDTO(dto);
                }

                IWebserviceProcessor webserviceProcessor = Util.getBean(processorBeanName);
                IMsgModel respmodel = webserviceProcessor.process(reqmodel);
                // FHZ=1 and the success message are added only when the response has a parameter
                // map; a null response is still handed to model2Msg.
                if (respmodel != null && respmodel.getMapParams() != null) {
                    respmodel.getMapParams().put("FHZ", "1");
                    respmodel.getMapParams().put("MSG", "执行成功!");
                }
                outStr = util.model2Msg(respmodel, reqformat);
            } catch (Exception e) {
                outStr = util.createMsg("-1", "业务处理出错，" + Util.exception2String(e, 8), reqformat);
            }
        } catch (Throwable e) {
            //生成错误报文时的异常忽略，直接返回outStr
        }
        return outStr;
    }

    /**
     * A session counts as logged in when the service-group context holds a property under that
     * session id; getUserInfo reads the same property and casts it to IDTO.
     */
    private boolean checkLogin(String sessionId) {
        MessageContext mc = MessageContext.getCurrentMessageContext();
        ServiceGroupContext sc = mc.getServiceGroupContext();
        if (sc.getProperty(sessionId) != null) {
            return true;
        }
        return false;
    }
    
    private IDTO getUserInfo(String sessionId) {
        MessageContext mc = MessageContext.getCurrentMessageContext();
        ServiceGroupContext sc = mc.getServiceGroupContext();
        return (IDTO) sc.getProperty(sessionId);
    }
    
    /**
     * 获取SOAP消息中自定义的头的报文格式
     * @return
     */
    private String getMsgFormat () {
        // Returns the text of the last FORMAT child of the SOAP header, and XML when there is no
        // header or no such child.
        String format = "XML";
        SOAPHeader header = MessageContext.getCurrentMessageContext().getEnvelope().getHeader(); 
        if (header != null) {
            Iterator list = header.getChildrenWithLocalName("FORMAT");
            while (list.hasNext()) {
                OMElement element = (OMElement) list.next();
                if (element.getLocalName().equalsIgnoreCase("FORMAT")) {
                    format = element.getText();
                }
            }
            return format;
        }
        return format;
    }
}
