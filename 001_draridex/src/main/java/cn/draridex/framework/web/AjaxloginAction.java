/*
 * Handles an Ajax login and logout and returns each outcome as a JSON body exposed through
 * getInputStream. execute looks up the security service bean named by the FW_LOGIN_SERVICE
 * parameter (securityService by default) and checks the username and password. On success it
 * stores the operator in the session, records the client IP and issues a fresh session token.
 * logout records the logout for the session's operator and invalidates the session. Both methods
 * end in toJson, which fills inputStream and returns SUCCESS.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;
import cn.draridex.sysmngr.service.security.ISecurityService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

/**
 * ajax登录（ajaxlogin.do，参数username、password）和退出（ajaxlogin!logout.do），
 * 登录服务为FW_LOGIN_SERVICE指定的bean
 */
@Scope("prototype")
public class AjaxloginAction extends BaseActionSupport {

	private static final Logger LOGGER = LoggerFactory.getLogger(AjaxloginAction.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by toJson, so it stays null until execute or logout has run.
	 */
	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	public String execute() throws Exception {
		Map<String, Object> result = new HashMap<String, Object>(4);
		// The session is created here because savaUser2Session and genToken both write into it on
		// success.
		HttpSession session = request.getSession(true);
		try {
			ISecurityService securityService = getSecurityService();
			// getValue turns a missing parameter into "", so absent credentials reach login as
			// empty strings rather than null.
			IOperator operator = securityService.login((String) getValue("username"), (String) getValue("password"));
			if (operator.getCheckResult()) {
				securityService.savaUser2Session(session, operator, null);
				Map<String, Object> loginInfo = new HashMap<String, Object>(2);
				loginInfo.put("IP", Util.getRemoteAddress(request));
				securityService.insertLoginInfo(operator.getOperID(), loginInfo);
				result.put("FHZ", "1");
				result.put("OPERNAME", operator.getOperName());
				// renew=true replaces any token already in the session, so a token handed out
				// before login no longer matches; the same value is also set as a response header.
				result.put(Environment.HEADER_TOKEN, genToken(response, session, true));
			} else {
				result.put("FHZ", "-1");
			}
			// MSG is filled on both branches from the operator's check message, so a failed check
			// also explains itself.
			result.put("MSG", operator.getCheckMsg());
		} catch (Exception e) {
			// Any exception, from the bean lookup, the DAO or the token step, becomes FHZ -1 with
			// the exception text, so the caller always receives a JSON reply.
			LOGGER.error(e.getLocalizedMessage(), e);
			result.put("FHZ", "-1");
			result.put("MSG", e.getLocalizedMessage());
		}
		return toJson(result);
	}

	public String logout() throws Exception {
		Map<String, Object> result = new HashMap<String, Object>(2);
		// getSession(false) keeps logout from creating a session; when there is none, the reply is
		// still FHZ 1.
		HttpSession session = request.getSession(false);
		if (session != null) {
			// The operator is read before invalidate below, while the session still holds it.
			IOperator operator = AthorityFilterHelper.getUserInfo(request);
			if (operator != null) {
				getSecurityService().logout(operator.getOperID());
			}
			session.invalidate();
		}
		result.put("FHZ", "1");
		return toJson(result);
	}

	private ISecurityService getSecurityService() {
		return Util.getBean(ConfUtil.getParam("FW_LOGIN_SERVICE", "securityService"));
	}

	private String toJson(Map<String, Object> result) {
		// getBytes() with no argument encodes with the platform default charset.
		inputStream = new ByteArrayInputStream(new JSONUtilities(1).parseObject(result).toString().getBytes());
		return SUCCESS;
	}
}
