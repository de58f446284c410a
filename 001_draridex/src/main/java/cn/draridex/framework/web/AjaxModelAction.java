/*
 * Forwards a single model call: the "params" request value is parsed into a ReqDTO, given the
 * current user's info and handed to OperDispatcher.dispatchModel, with no rights or token check
 * here. The result map has RTN and FHZ "1" on success, or FHZ, MSG and CODE after any exception,
 * which is also stored through CommService.storeException. A new token is always added under
 * HEADER_TOKEN and the map is serialized by JSONUtilities for getInputStream.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.ws.IReqDTO;
import cn.draridex.framework.comm.dto.ws.ReqDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.CommService;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.JsonAdapter;
import cn.draridex.framework.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

/**
 * 通过模型最终访问
 */
@Scope("prototype")
public class AjaxModelAction extends BaseActionSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(AjaxModelAction.class);
    private final boolean isDebugEnabled = LOGGER.isDebugEnabled();

    private static final long serialVersionUID = 1L;
    private InputStream inputStream;

    @Autowired
	private CommService commService;
    
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Both are taken from the Struts ServletActionContext when the instance is constructed, so
     * each instance is bound to the request active at that moment.
     */
    protected final HttpServletRequest request = ServletActionContext.getRequest();
    protected final HttpServletResponse response = ServletActionContext.getResponse();

    public String execute() throws Exception {
        String params = (String) getValue("params");
        Map<String, Object> actionResult = new HashMap<String, Object>(1);
        try {
            // Missing or empty params is turned into an AppException so it takes the same error
            // path as dispatch failures.
            if (Util.isEmpty(params))
                throw new AppException("请求参数错误!");
            IReqDTO reqDTO = JsonAdapter.fromJson(params, ReqDTO.class);
            reqDTO.setUserInfo(dto.getUserInfo());
            Object rtn = OperDispatcher.dispatchModel(reqDTO, false);
            actionResult.put("RTN", rtn);
            actionResult.put("FHZ", "1");
        } catch (Exception e) {// 都截住
            LOGGER.error(e.getLocalizedMessage(), e);
            String url = request.getRequestURI();
            String operId = "";
            if (DTOUtil.getUserInfo() != null) {
                operId = DTOUtil.getUserInfo().getOperID();
            }
            // The returned exception id is sent to the client as CODE.
            String eId = this.commService.storeException(url, DTOUtil.getDTO(), operId, e);
            
            // Element 0 becomes FHZ and element 1 the message, extended with the exception id when
            // Environment enables it.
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
        // Issued after both success and failure, so every response carries a new token.
        String token = genToken(response, session, true);
        actionResult.put(Environment.HEADER_TOKEN, token);
        StringBuffer rstString = new JSONUtilities(1).parseObject(actionResult);
        // getBytes() uses the platform default charset.
        inputStream = new ByteArrayInputStream(rstString.toString().getBytes());
        return SUCCESS;
    }
}
