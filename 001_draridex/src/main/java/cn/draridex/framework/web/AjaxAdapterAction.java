/*
 * Runs one or more ajax services named by serviceId. The "parameters" request value is parsed as a
 * JSON array of maps and "shareParameters" as a JSON object; both are stored back into dto. When
 * CHECK_SERVICE2RIGHT is "true", each listed serviceId not exempted by configuration must pass an
 * ajax rights check before CommService.doAjaxService runs with that dto. The result map carries
 * RTN and FHZ "1" on success, or FHZ, MSG and CODE after a failure, plus a new token under
 * HEADER_TOKEN, and is serialized by JSONUtilities for getInputStream.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.service.CommService;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

/**
 * 通过serviceId调用ajax服务
 */
@Scope("prototype")
public class AjaxAdapterAction extends BaseActionSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(AjaxAdapterAction.class);
    private final boolean isDebugEnabled = LOGGER.isDebugEnabled();

    private static final long serialVersionUID = 1L;
    private InputStream inputStream;
    public InputStream getInputStream() {
        return inputStream;
    }

    @Autowired
	private CommService commService;
    public String execute() throws Exception {
        String inParameters = (String) getValue("parameters");
        String inShareParameters = (String) getValue("shareParameters");
        Map<String, Object> actionResult = new HashMap<String, Object>(1);
        try {
        	IOperator operator = dto.getUserInfo();
        	//如果开放了验证权限，则判断当前访问地址是否有权限 
        	String need_check = ConfUtil.getParam("CHECK_SERVICE2RIGHT", "false");
        	//不需要验证权限的服务id 
        	String need_check_servicestr = ConfUtil.getParam("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", "");
        	// split takes a regex, so the pipe is escaped; e.g. "a|b" gives the list [a, b] of
        	// exempt service ids.
        	List need_check_service_list = Arrays.asList(need_check_servicestr.split("\\|"));
        	
            if (Util.isEmpty(inParameters))
                throw new AppException("请求参数错误!");
            
            // The value must be a JSON array; any parse or cast failure is handled by the catch
            // below like any other error.
            Object[] inParams = (Object[]) JSONUtilities.parseJSON(inParameters);
            Map[] params = null;
            if (inParams != null)
            	params = Util.toTypedArray(inParams, Map.class);
            Map<String, Object> shareArguments = null;
            // An empty value gives a new empty map rather than null.
            if (inShareParameters.length() > 0)
                shareArguments = (Map<String, Object>) JSONUtilities.parseJSON(inShareParameters);
            else
                shareArguments = new HashMap<String, Object>();
            // fill new fields
            dto.setValue("parameters", params);
            // Both values are placed in dto before the rights loop, because doAjaxService receives
            // only dto.
            dto.setValue("shareParameters", shareArguments);
            for(Map serviceMap:params){
            	String serviceId = (String) serviceMap.get("serviceId");
            	
            	// The flag is compared case-insensitively. The first service without a right
            	// throws and aborts the whole batch, so no service runs.
            	if("true".equals(need_check.toLowerCase()) && !need_check_service_list.contains(serviceId)){
            		boolean hasRight = AthorityFilterHelper.checkAjaxRightByServiceId(operator, serviceId, "ajax");
            		if(!hasRight)
            			throw new AppException("没有找到id为"+serviceId+"的fw_service2right ajax配置");
            	}
            }
            Object rtn = this.commService.doAjaxService(dto);
            actionResult.put("RTN", rtn);
            actionResult.put("FHZ", "1");
        } catch (Exception e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            String url = request.getRequestURI();
            String operId = "";
            if (DTOUtil.getUserInfo() != null) {
                operId = DTOUtil.getUserInfo().getOperID();
            }
            // The returned id is sent back as CODE and, when enabled, appended to the message.
            String eId = this.commService.storeException(url, DTOUtil.getDTO(), operId, e);
           
            // Element 0 becomes FHZ and element 1 the message text.
            String[] throwMsg = AppException.wrapThrowMsg(e);
            StringBuffer msg = new StringBuffer(throwMsg[1]);
            if(Environment.isShowExceptionNo()){
            	msg.append("\r\n提示编号：").append(eId);
            }
            actionResult.put("FHZ", throwMsg[0]);
            actionResult.put("MSG", msg.toString());
            actionResult.put("CODE", eId);//异常编号
        }
        HttpSession session = request.getSession(true);
        // The token is generated on success and on failure alike and is also returned in the body.
        String token = genToken(response, session, true);
        actionResult.put(Environment.HEADER_TOKEN, token);
        StringBuffer rstString = new JSONUtilities(1).parseObject(actionResult);
        // getBytes() uses the platform default charset.
        inputStream = new ByteArrayInputStream(rstString.toString().getBytes());
        return SUCCESS;
    }
}
