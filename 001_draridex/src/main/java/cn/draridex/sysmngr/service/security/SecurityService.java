/*
 * Authenticates operators and manages their login records and sessions, using named statements on
 * the injected IDAO and password checks through WsSecurityInfo. Password login is login, then
 * savaUser2Session with the session, then insertLoginInfo, which is the sequence AjaxloginAction
 * runs. The single sign-on overloads look up the operator without a password and run the session
 * setup and login record themselves. savaUser2Session with a session loads the operator's
 * permissions and stores the operator, a new ValidSubmitTokens and a whereCls_key in the session.
 */
package cn.draridex.sysmngr.service.security;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.security.ValidSubmitTokens;
import cn.draridex.framework.service.webservice.WsSecurityInfo;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.ConVar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作员（FW_OPERATOR）登录、退出及会话用户
 */
@Service("securityService")
public class SecurityService implements ISecurityService {

	@Autowired
	private IDAO commDAO;

	/**
	 * 校验登录号和密码（密码按操作员的加密标志比对），返回的操作员带校验结果和提示
	 */
	@Override
	public IOperator login(String userName, String password) throws Exception {
		// getOperator returns null when no row matches the login id.
		Operator operator = getOperator(userName);
		// An unknown user, an empty password and a wrong password all return a new Operator with
		// no IDs set and the same message; the password check runs only when the first two tests
		// pass.
		if (operator == null || Util.isEmpty(password)
				|| !new WsSecurityInfo(commDAO).PWcheckByOperID(operator.getOperID(), password)) {
			Operator failed = new Operator();
			failed.setCheckResult(false);
			failed.setCheckMsg("用户名：" + userName + " 不存在或是密码错误!");
			return failed;
		}
		// The looked-up operator is returned even when AAE100 is not the YES code, but with
		// checkResult false, so callers must test getCheckResult before using it.
		if (!ConVar.YESORNO.YES.code.equals(operator.getAAE100())) {
			operator.setCheckResult(false);
			operator.setCheckMsg("用户名：" + userName + " 已经过期!");
			return operator;
		}
		operator.setCheckResult(true);
		operator.setCheckMsg("校验通过,登录成功!");
		// loginStatus is set only on this success path.
		operator.setLoginStatus(true);
		return operator;
	}

	/**
	 * 按登录号取操作员，不存在时为null
	 */
	private Operator getOperator(String loginId) {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("LoginID", loginId);
		// The statement is expected to return at most one row; with none the method returns null.
		Map<String, Object> row = commDAO.selectOne("FW_SECURITY.FW_OPERATOR_LOGIN_q", params);
		if (row == null) {
			return null;
		}
		Operator operator = new Operator();
		// String.valueOf accepts a numeric OPERID column and yields its text form.
		operator.setOperID(String.valueOf(row.get("OPERID")));
		operator.setLoginID((String) row.get("LOGINID"));
		operator.setOperName((String) row.get("OPERNAME"));
		// A null OPERUNITID stays null instead of being converted by String.valueOf.
		operator.setOperUnitID(row.get("OPERUNITID") == null ? null : String.valueOf(row.get("OPERUNITID")));
		operator.setOperType((String) row.get("OPERTYPE"));
		operator.setBAE001((String) row.get("BAE001"));
		operator.setAAE100((String) row.get("AAE100"));
		operator.setPWENCRYPT((String) row.get("PWENCRYPT"));
		operator.setPWMODIFIED((String) row.get("PWMODIFIED"));
		return operator;
	}

	/**
	 * 记录退出时间
	 */
	@Override
	public int logout(String userId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("OPERID", userId);
		// The current time from DateUtil.CurDate.YYYYMMDDHHmmss is stored as a Long, not as text.
		params.put("LOGOUTTIME", Long.valueOf(DateUtil.CurDate.YYYYMMDDHHmmss.getDate()));
		// Which login record is updated is decided by the FW_LOG4LOGIN_U statement; the return
		// value is the DAO's update count.
		return commDAO.update("FW_SECURITY.FW_LOG4LOGIN_U", params);
	}

	/**
	 * 记录登录：loginInfo中的IP
	 */
	@Override
	public int insertLoginInfo(String userId, Map loginInfo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(4);
		params.put("OPERID", userId);
		// A null loginInfo is accepted and records a null IP.
		params.put("IP", loginInfo == null ? null : loginInfo.get("IP"));
		params.put("LOGINTIME", Long.valueOf(DateUtil.CurDate.YYYYMMDDHHmmss.getDate()));
		return commDAO.insert("FW_SECURITY.FW_LOG4LOGIN_I", params);
	}

	/**
	 * 更新最近一次登录的主机
	 */
	@Override
	public int updateLoginInfo(String userId, String remoteHost) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("OPERID", userId);
		params.put("IP", remoteHost);
		return commDAO.update("FW_SECURITY.FW_LOG4LOGIN_U2", params);
	}

	/**
	 * 读取操作员的菜单、操作、ajax服务权限，操作员存入会话（OPERATOR），并建立表单防重复提交令牌及查询条件加密密钥（whereCls_key）
	 */
	@Override
	public void savaUser2Session(HttpSession session, IOperator operator, String sysCode) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("OPERID", operator.getOperID());
		// Menu rights come back as a list of IDs; the HashSet drops duplicates.
		List<String> rights = commDAO.select("FW_SECURITY.FW_OPERATOR_RIGHT_q", params);
		operator.setRightSet(new HashSet<String>(rights));
		List<Map<String, String>> actions = commDAO.select("FW_SECURITY.FW_OPERATOR_ACT_RIGHT_q", params);
		// Capacity of twice the row count avoids rehashing while adding; rows with the same KEY
		// collapse to one entry.
		Set<String> actRights = new HashSet<String>(actions.size() * 2);
		for (Map<String, String> action : actions) {
			actRights.add(action.get("KEY"));
		}
		operator.setActRights(actRights);
		operator.setAjaxAdapterRights(commDAO.select("FW_SECURITY.FW_OPERATOR_SERVICE_RIGHT_q", params));
		// The operator is stored with its rights already loaded, so readers of
		// ConVar.LOGIN_SESSION_ID always see them.
		session.setAttribute(ConVar.LOGIN_SESSION_ID, operator);
		// Each call replaces any ValidSubmitTokens already in the session, so tokens issued before
		// this login are dropped.
		session.setAttribute("VALID_SUBMIT_TOKENS", new ValidSubmitTokens());
		// The first 8 characters of a random UUID are its first group of hex digits; a new key is
		// made on every login.
		session.setAttribute("whereCls_key", UUID.randomUUID().toString().substring(0, 8));
	}

	/**
	 * 容器已认证的用户（request.getRemoteUser）登录
	 */
	@Override
	public void savaUser2Session(HttpServletRequest request, String sysCode) throws Exception {
		Map<String, Object> userInfo = new HashMap<String, Object>(2);
		// getRemoteUser is null when the container did not authenticate the request, and that null
		// goes on as the login id.
		userInfo.put("loginaccount", request.getRemoteUser());
		savaUser2Session(request, userInfo);
	}

	/**
	 * 单点登录：userInfo中loginaccount为已认证的登录号
	 */
	@Override
	public void savaUser2Session(HttpServletRequest request, Map userInfo) throws Exception {
		String loginId = (String) userInfo.get("loginaccount");
		Operator operator = getOperator(loginId);
		// Unlike login, a missing or non-YES operator throws AppException instead of returning a
		// failed Operator, and no password is checked.
		if (operator == null || !ConVar.YESORNO.YES.code.equals(operator.getAAE100())) {
			throw new AppException("用户名：" + loginId + " 不存在或已经过期!");
		}
		operator.setCheckResult(true);
		operator.setLoginStatus(true);
		// The session is created here if needed, before the permissions and tokens are stored in
		// it.
		savaUser2Session(request.getSession(true), operator, null);
		Map<String, Object> loginInfo = new HashMap<String, Object>(2);
		loginInfo.put("IP", Util.getRemoteAddress(request));
		// The login record is written after the session setup, mirroring the order AjaxloginAction
		// uses.
		insertLoginInfo(operator.getOperID(), loginInfo);
	}

	/**
	 * dto中的操作员，没有时按dto中的loginaccount读取
	 */
	@Override
	public IOperator getUserInfo(String sysCode, IDTO dto) {
		// An operator already carried by the dto wins; otherwise a fresh Operator is read by
		// loginaccount, without permissions, since savaUser2Session is not called here.
		if (dto.getUserInfo() != null) {
			return dto.getUserInfo();
		}
		return getOperator((String) dto.getValue("loginaccount"));
	}
}
