/*
 * Single entry point that decrypts a request, runs it through configured checks and a processor
 * bean, and encrypts the reply. Settings are read through ConfUtil under keys suffixed by the
 * uppercased YWLB: helper bean, message format, login requirement, processor, validator, rate
 * limit and request interval. Type 1 uses MessagePack's heavy pack and type 2 its light pack, both
 * keyed by the access unit number. Errors found before decryption succeeds go back as plain JSON,
 * while every later outcome, success or failure, is packed with the same type. Session DTOs and
 * repeat-submission records share the Axis2 service group context with LoginService.
 */
package cn.draridex.framework.service.webservice;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.msg.model.IMsgModel;
import cn.draridex.framework.service.webservice.jkws.JkwsModel;
import cn.draridex.framework.service.webservice.jkws.MessagePack;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.IPWhiteListUtil;
import cn.draridex.framework.util.SqlFiltUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.webservice.IWebServiceUtil;
import cn.draridex.framework.webservice.IWebserviceProcessor;
import cn.draridex.framework.webservice.IWebserviceValidateUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceGroupContext;
import org.apache.axis2.transport.http.HTTPConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * webservice加解密统一入口处理类
 *
 */
public class SecureTyjkService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureTyjkService.class);

    /**
     * 获取日密钥
     */
    public String getDayKey(String accessDWBH) throws Exception {
        // Delegates to MessagePack's heavy-pack key for the given access unit number.
        return MessagePack.getHeavyEncodeKey(accessDWBH);
    }

    /*
     * type: 1-重包 2-轻包，TransNo: 交易码 instr 消息，ywlb 接口对应的业务类别, accessDWBH 接入单位对应的编号
     * ---------------------- 接入过程 ----------------------- 1、服务提供方通过初始化设置的接入请求包类型和接入包的密钥解开，并获取msgbody
     * 2、调用对应的webservice处理，返回处理后的结果 3、服务提供方通过初始化设置的接入请求包类型和接入包的密钥加密，并返回加密后的数据
     */
    public String process(String type, String Transno, String instr, String ywlb, String accessDWBH) throws Exception {
        String outStr = "";
        MessageContext mc = MessageContext.getCurrentMessageContext();
        ServiceGroupContext sc = mc.getServiceGroupContext();
        // These early returns happen before decryption, so they go back unencrypted and always as
        // JSON.
        if (Util.isEmpty(ywlb)) {
            outStr = createMsg("-1", "请传入对应的业务类别", "JSON");
            return outStr;
        }
        // Normalized once so every configuration key below uses the same uppercased form.
        ywlb = ywlb.toUpperCase().trim();
        // Falls back to the jkwsUtil bean when no helper is configured for this YWLB.
        String utilBeanName = ConfUtil.getSysParam("JK_WS_UTIL_" + ywlb, "jkwsUtil");
        String reqformat = ConfUtil.getSysParam("JK_WS_FORMAT_" + ywlb, "");
        if (Util.isEmpty(reqformat)) { //没有消息格式时取消息头格式
            reqformat = this.getMsgFormat();
        }
        // Only the exact string "true" turns on the session check; any other value leaves it off.
        String checklogin = ConfUtil.getSysParam("JK_WS_LOGIN_" + ywlb, "false");
        String processorBeanName = ConfUtil.getSysParam("JK_WS_PROCESSOR_" + ywlb, "");
        if (Util.isEmpty(processorBeanName)) {
            outStr = createMsg("-1", "没有对应业务类别的参数配置信息,请核实!", "JSON");
            return outStr;
        }
        try {
            LOGGER.debug("------type=" + type);
            LOGGER.debug("------accessDWBH=" + accessDWBH);
            LOGGER.debug("------instr=" + instr);

            // Any type other than 1 or 2 is rejected here, so the packing step at the end always
            // has a matching branch.
            if ("1".equals(type)) {
                instr = MessagePack.unpackMessage_heavy(Transno, instr, accessDWBH);
            } else if ("2".equals(type)) {
                instr = MessagePack.unpackMessage_light(Transno, instr, accessDWBH);
            } else {
                outStr = createMsg("-1", "没有对应解密类别的参数配置信息,请核实", "JSON");
                return outStr;
            }
            LOGGER.debug("CertificateServer.process 解密 instr=" + instr);
        } catch (Exception e) {
            // A failed unpack returns the exception message as plain JSON.
            outStr = createMsg("-1", e.getMessage(), "JSON");
            return outStr;
        }

        IWebServiceUtil util = Util.getBean(utilBeanName);
        // 处理结果(含错误信息)统一在下方加密后返回
        handle:
        try {
            // Each rejection below sets outStr and breaks out of the labeled block, so it still
            // passes through the encryption at the end; exceptions become an error in the request
            // format, and a failure while building that error leaves outStr as it was.
            try {
                // URL decoding is applied to the already decrypted text.
                instr = URLDecoder.decode(instr, "utf-8");
                IMsgModel reqmodel = util.msg2model(instr, reqformat);
                // 从请求参数中获取并检查登陆信息
                String sessionid = (String) reqmodel.getMapParams().get("SESSIONID");
                // The session DTO is fetched even when login checking is off, so it can be null,
                // and the rate-limit step tests for that.
                IDTO dto = getUserInfo(sessionid);
                if ("true".equals(checklogin)) {
                    if (Util.isEmpty(sessionid)) {
                        outStr = util.createMsg("-1", "SESSIONID参数为空,请核实!", reqformat);
                        break handle;
                    }
                    if (!checkLogin(sessionid)) {
                        outStr = util.createMsg("-1", "登陆超时,请重新登陆!", reqformat);
                        break handle;
                    }
                    // 登陆用户类型
                    String opertype2 = dto.getUserInfo().getOperType2();
                    // The operator's second type must equal the JKWSOPERTYPE dictionary entry for
                    // this YWLB.
                    if (!opertype2.equals(ConfUtil.getDict("JKWSOPERTYPE", ywlb))) {
                        outStr = util.createMsg("-1", "当前操作员的业务类别不正确,请核实!", reqformat);
                        break handle;
                    }
                    // The session DTO is attached to the request model only when login checking is
                    // on.
                    reqmodel.setDTO(dto);
                }

                // 获取IP，并进行接口级别校验
                String clientIP = getClientIp();

                // A validator bean configured for this YWLB replaces the global IP whitelist; the
                // whitelist is checked only when no validator is set and the whitelist is
                // non-empty.
                String iputilname = ConfUtil.getSysParam("JK_WS_VALIDATE_" + ywlb, "");
                if (!"".equals(iputilname)) {
                    IWebserviceValidateUtil validateUtil = Util.getBean(iputilname);
                    Map parame = new HashMap();
                    parame.put("IP", clientIP);
                    // The validator receives a map holding only the client IP under the key IP.
                    if (!validateUtil.validate(parame)) {
                        outStr = createMsg("-1", "业务校验不通过，异常!", "JSON");
                        break handle;
                    }
                } else {
                    // 获取白名单，如果非空，则进行校验
                    String ipWhilte = ConfUtil.getSysParam("JK_WS_IPCHECK_WHITE", "");
                    if (!"".equals(ipWhilte)) {
                        boolean flag = IPWhiteListUtil.checkLoginIP(clientIP, ipWhilte);
                        if (!flag) {
                            outStr = createMsg("-1", "IP[" + clientIP + "]，不在配置的白名单之内，异常!", "JSON");
                            break handle;
                        }
                    }
                }

                // 控制同一IP，在特定时间，访问次数不能超过配置的值
                String timescheck = ConfUtil.getSysParam("JK_WS_IPCHECK_TIMES_" + ywlb, "");
                // The setting has the form hours:count, e.g. "1:100" splits into hour "1" and
                // number "100", and the request fails when checkWSLog returns more than 100; this
                // request's log row is inserted before the count is taken.
                if (!"".equals(timescheck)) {
                    try {
                        String hour = timescheck.split(":")[0];
                        String number = timescheck.split(":")[1];
                        IDAO commDAO = Util.getBean("commDAO");
                        String userId = (String) reqmodel.getMapParams().get("USERID");
                        Map paramMap = new HashMap();
                        // Operator fields are logged only when a session DTO exists.
                        if (dto != null && dto.getUserInfo() != null) {
                            paramMap.put("BAE001", dto.getUserInfo().getBAE001());
                            paramMap.put("OPERUNITID", dto.getUserInfo().getOperUnitID());
                            paramMap.put("OPERID", dto.getUserInfo().getOperID());
                        }
                        paramMap.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmm_LINE.getDate());
                        paramMap.put("MACHINEIP", clientIP);
                        paramMap.put("SESSIONID", sessionid);
                        
                        WsSecurityInfo wsServer = new WsSecurityInfo(commDAO);
                        
                        // The old-log deletion runs once per service group context; the
                        // DELETE_WSHISTORY_LOG property records that it has happened.
                        if(sc.getProperty("DELETE_WSHISTORY_LOG")==null){
                        	wsServer.deleteWSLog();
                        	sc.setProperty("DELETE_WSHISTORY_LOG", true);
                        }
                        wsServer.insertWSLog(paramMap);
                        paramMap.put("HOUR", hour);
                        int count = wsServer.checkWSLog(paramMap);
                        if (count > Integer.parseInt(number)) {
                            outStr = createMsg("-1", "同一IP[" + clientIP + "]，在" + hour + "小时内，访问次数不能超过" + number + "次，异常!", "JSON");
                            break handle;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        outStr = createMsg("-1", Util.exception2String(e, 20), "JSON");
                        e.printStackTrace();
                        break handle;

                    }

                }

                // 请求间隔
                long intervalSecond = Integer.valueOf(ConfUtil.getSysParam("JK_WS_INTERVAL_" + ywlb, "5"));
                // The interval defaults to 5 seconds, and 0 turns the repeat check off.
                if (0L != intervalSecond) {
                    // Without a SESSIONID the key becomes "null:SubmitInfo", so all such requests
                    // share one record.
                    String recodeKey = sessionid + ":SubmitInfo";
                    LOGGER.debug("CertificateServer.process key=" + recodeKey);

                    long intervalMillis = intervalSecond * 1000; // 时间间隔毫秒
                    Long currentTime = System.currentTimeMillis();
                    Map currentSubmitRecord = new HashMap();
                    currentSubmitRecord.put("TYPE", type);
                    currentSubmitRecord.put("INSTR", instr);
                    currentSubmitRecord.put("YWLB", ywlb);
                    currentSubmitRecord.put("DWBH", accessDWBH);

                    String errorInfo = "";
                    if (null != sc.getProperty(recodeKey)) {
                        LOGGER.debug("key is exist;;");
                        // The stored record is copied so that removing TIMESTAMP for the
                        // comparison leaves the stored map intact.
                        Map lastSubmitRecord = new HashMap((Map) sc.getProperty(recodeKey));
                        Long lastSubmitTime = Long.valueOf(lastSubmitRecord.get("TIMESTAMP") + "");
                        // With a 5 second interval, a previous submit at 10000 ms and this one at
                        // 13000 ms give 3000 < 5000, so identical TYPE, INSTR, YWLB and DWBH
                        // values mark a repeat.
                        if (currentTime - lastSubmitTime < intervalMillis) {
                            lastSubmitRecord.remove("TIMESTAMP");
                            if (currentSubmitRecord.equals(lastSubmitRecord)) {
                            	String error = "同一请求重复发送，至少间隔" + intervalSecond + "秒!";
                                errorInfo = util.createMsg("-1", error, reqformat);
                            }
                        }
                    }
                    // The record is replaced even for a rejected repeat, so each retry restarts
                    // the interval.
                    currentSubmitRecord.put("TIMESTAMP", currentTime);
                    sc.setProperty(recodeKey, currentSubmitRecord);

                    if (!"".equals(errorInfo)) {
                        outStr = errorInfo;
                        break handle;
                    }
                }

                // sql注入校验
                String sqlcheck = ConfUtil.getSysParam("JK_WS_SQLCHECK", "false");
                // This switch is global rather than per YWLB; every parameter value is checked as
                // a string, null as empty, and the first failing name is reported.
                if ("true".equals(sqlcheck) && reqmodel != null && reqmodel.getMapParams() != null) {
                    for (Iterator iterator = reqmodel.getMapParams().entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                        String key = entry.getKey();
                        String value = (entry.getValue() == null) ? "" : entry.getValue().toString();
                        boolean safetyflag = SqlFiltUtil.checkSqli(value);
                        if (!safetyflag) {
                            outStr = createMsg("-1", "参数名【" + key + "】的值错误，包含特殊字符,异常！", "JSON");
                            break handle;
                        }
                    }
                }

                // 调用真正的接口处理组件
                IWebserviceProcessor webserviceProcessor = Util.getBean(processorBeanName);
                IMsgModel respmodel = webserviceProcessor.process(reqmodel);
                // Success markers are added only when the processor returned a model with a
                // parameter map; otherwise the result goes to model2Msg unchanged.
                if (respmodel != null && respmodel.getMapParams() != null) {
                    respmodel.getMapParams().put("FHZ", "1");
                    respmodel.getMapParams().put("MSG", "执行成功!");
                }
                outStr = util.model2Msg(respmodel, reqformat);
            } catch (Exception e) {
                e.printStackTrace();
                // Error text uses the request format, unlike the IP, rate and SQL checks, which
                // reply in JSON.
                outStr = util.createMsg("-1", "业务处理出错，" + Util.exception2String(e, 8), reqformat);
            }
        } catch (Throwable e) {
            // 生成错误消息失败时忽略，返回已有内容
        }

        LOGGER.debug("CertificateServer.process unpack outStr=" + outStr);

        // The reply is packed with the same type and access unit number used to unpack the
        // request.
        if ("1".equals(type)) {
            outStr = MessagePack.packMessage_heavy(Transno, outStr, accessDWBH);
        } else if ("2".equals(type)) {
            outStr = MessagePack.packMessage_light(Transno, outStr, accessDWBH);
        }
        return outStr;
    }

    /** 检查登陆 **/
    private boolean checkLogin(String sessionId) {
        // A session counts as logged in when anything is stored under its id in the service group
        // context.
        MessageContext mc = MessageContext.getCurrentMessageContext();
        ServiceGroupContext sc = mc.getServiceGroupContext();
        if (sc.getProperty(sessionId) != null) {
            return true;
        }
        return false;
    }

    /** 由sessionid从服务器中取出userInfo **/
    private IDTO getUserInfo(String sessionId) {
        // Returns null when nothing is stored under the id; a non-DTO value under that key would
        // fail the cast.
        MessageContext mc = MessageContext.getCurrentMessageContext();
        ServiceGroupContext sc = mc.getServiceGroupContext();
        return (IDTO) sc.getProperty(sessionId);
    }

    /** 获取消息格式 **/
    private String getMsgFormat() {
        // XML is the default with no SOAP header or no FORMAT element; with several FORMAT
        // elements the last one's text wins.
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

    /**
     * Builds a reply holding only FHZ and MSG, serialized without the helper bean.
     */
    private static String createMsg(String fhz, String errmsg, String format) throws Exception {
        IMsgModel model = new JkwsModel();
        model.getMapParams().put("FHZ", fhz);
        model.getMapParams().put("MSG", errmsg);
        return model2Msg(model, format);
    }

    /** model转消息 **/
    private static String model2Msg(IMsgModel model, String format) throws Exception {
        // Only the exact string JSON gives JSON; any other value, including an empty one, gives
        // XML.
        if ("JSON".equals(format)) {
            return model.toJson();
        } else {
            return model.toXml();
        }
    }

    // 直接由上下文获取IP
    private static String getClientIp() {
        MessageContext mc = MessageContext.getCurrentMessageContext();
        // The address is the socket peer reported by the servlet request; no forwarding header is
        // consulted.
        HttpServletRequest request = (HttpServletRequest) mc.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
        String clientIP = request.getRemoteAddr();
        return clientIP;

    }
}
