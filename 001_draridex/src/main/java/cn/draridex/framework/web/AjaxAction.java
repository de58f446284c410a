/*
 * Reads a JSON body from the raw request stream, decides whether the call is a model request, and
 * for model requests parses the "params" string into a ReqDTO and passes it to
 * OperDispatcher.dispatch. Operations not starting with "fw_dict" are held behind a token check
 * when rights checking and token checking are both switched on in Environment. Exceptions thrown
 * on that path become a RespDTO with flag "-1" and are recorded through
 * CommService.storeException. The RespDTO is serialized to JSON and exposed as UTF-8 bytes through
 * getInputStream, and a new token is issued afterwards unless validation failed or a dictionary
 * operation ran.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.ws.IReqDTO;
import cn.draridex.framework.comm.dto.ws.ReqDTO;
import cn.draridex.framework.comm.dto.ws.RespDTO;
import cn.draridex.framework.service.CommService;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.JsonAdapter;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

/**
 * @see cn.draridex.framework.service.CommService
 */
@Scope("prototype")
public class AjaxAction extends BaseActionSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(AjaxAction.class);
    /**
     * Read once when the instance is built, so a later change of log level does not affect this
     * instance.
     */
    private final boolean isDebugEnabled = LOGGER.isDebugEnabled();

    private static final long serialVersionUID = 1L;

    /**
     * Set only at the end of execute; before that, getInputStream returns null.
     */
    private InputStream inputStream;

    public InputStream getInputStream() {
        return inputStream;
    }

    @Autowired
    private CommService commService;

    public String execute() throws Exception {
        // 通过InputStream得到请求参数
        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
        StringBuffer sb = new StringBuffer("");
        String temp;
        // readLine drops line terminators, so the lines are joined with nothing between them; JSON
        // accepts this because line breaks between tokens are only whitespace.
        while ((temp = br.readLine()) != null) {
            sb.append(temp);
        }
        br.close();
        Map<String, Object> datas = null;
        // An empty body makes Gson return null, so datas stays null and the request-parameter
        // values read below are kept.
        datas = new Gson().fromJson(sb.toString(), Map.class);
        // 模型访问需要验证token,其他方法不验证token
        boolean isModel = Boolean.parseBoolean((String) getValue("_isModel"));
        // A non-empty body wins over the request parameter: if the body lacks "_isModel",
        // parseBoolean(null) gives false even when the parameter said "true". Values must be JSON
        // strings, since they are cast to String.
        if (datas != null && datas.size() > 0) {
            isModel = Boolean.parseBoolean((String) datas.get("_isModel"));
        }
        LOGGER.info("isModel：" + isModel);
        // Only logged; the decision below does not use it.
        boolean isLogin = AthorityFilterHelper.isLogin(request);
        LOGGER.info("isLogin：" + isLogin);
        // These two flags decide at the end whether genToken runs: a failed token check or a
        // dictionary operation suppresses it.
        boolean tokenValidated = true;
        boolean genNewToken = true;
        RespDTO respDTO = null;
        HttpSession session = request.getSession(true);
        String errMsg = "非法请求!"; // 不能区分用户未登录
        if (isModel) {
            try {

                String params = (String) getValue("params");
                if (datas != null && datas.size() > 0) {
                    params = (String) datas.get("params");
                }
                String tokenReq = request.getHeader(Environment.HEADER_TOKEN);//客户端传来的
                if (Util.isEmpty(params)) {
                    respDTO = new RespDTO();
                    respDTO.setFlag("-1");
                    errMsg = "请求参数为空!";
                    respDTO.setMessage(errMsg);
                    if (isDebugEnabled)
                        LOGGER.debug(errMsg);
                } else {
                    IReqDTO reqDTO = JsonAdapter.fromJson(params, ReqDTO.class);
                    boolean doOper = false;
                    // "fw_dict" operations skip every check; otherwise the token is checked only
                    // when getCheckRight() is "1" and isNeekCheckToken() is true, and every other
                    // branch lets the operation run.
                    if (!reqDTO.getOper().startsWith("fw_dict")) {
                        if ("1".equals(Environment.getCheckRight())) {
                            if (Environment.isNeekCheckToken()) {
                                // On failure the generic errMsg is returned and tokenValidated is
                                // cleared, so the client's token is not replaced.
                                if (!checkToken(response, session, tokenReq)) {
                                    tokenValidated = false;
                                    respDTO = new RespDTO();
                                    respDTO.setFlag("-1");
                                    respDTO.setMessage(errMsg);
                                    if (isDebugEnabled)
                                        LOGGER.debug(errMsg);
                                } else {
                                    doOper = true;
                                }
                            } else {
                                doOper = true;
                            }
                        } else {
                            doOper = true;
                        }
                    } else {
                        doOper = true;
                        genNewToken = false;// dict请求不更换token
                    }
                    if (doOper) {
                        // The caller's user info is copied from the action's dto into the request
                        // before dispatching.
                        reqDTO.setUserInfo(dto.getUserInfo());
                        respDTO = OperDispatcher.dispatch(reqDTO);
                    }
                }
            } catch (Exception e) {
                if (isDebugEnabled)
                    LOGGER.debug(e.getLocalizedMessage(), e);
                respDTO = new RespDTO();
                respDTO.setFlag("-1");
                respDTO.setMessage(e != null ? e.getLocalizedMessage() : Util.exception2String(e, 2));
                String url = request.getRequestURI();
                String operId = "";
                if (DTOUtil.getUserInfo() != null) {
                    operId = DTOUtil.getUserInfo().getOperID();
                }
                // Records the URL, the current DTO and the operator id, which stays "" when no
                // user is bound.
                this.commService.storeException(url, DTOUtil.getDTO(), operId, e);
            }
        } else { // 不是模型方式返回错误提示
            // Non-model calls always get flag "-1" with the generic message.
            respDTO = new RespDTO();
            respDTO.setFlag("-1");
            respDTO.setMessage(errMsg);
        }
        String resp = "";
        try {
            resp = JsonAdapter.toJson(respDTO);
        } catch (Throwable ta) {
            // If serialization itself fails, the exception text becomes the response body instead
            // of a RespDTO.
            resp = Util.exception2String(ta, 20);
        }
        if (tokenValidated && genNewToken) {
            // Runs after the response is built, so the token also rotates on error responses, not
            // only on success.
            genToken(response, session, true);
        }
        inputStream = new ByteArrayInputStream(resp.getBytes("UTF-8"));
        return SUCCESS;
    }
}
