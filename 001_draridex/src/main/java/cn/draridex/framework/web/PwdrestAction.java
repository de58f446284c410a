/*
 * Changes the password of the operator taken from the current request, routing to the main frame
 * on success or back to the password page on failure. The update runs through WsSecurityInfo with
 * the injected DAO. Only an AppException is treated as a user-facing failure; any other exception
 * leaves execute.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.service.webservice.WsSecurityInfo;
import cn.draridex.sysmngr.comm.ConVar;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;

import org.apache.struts2.convention.annotation.Namespace;
import org.apache.struts2.convention.annotation.Result;
import org.apache.struts2.convention.annotation.Results;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 修改密码（/framework/security/pwdrest.do，参数oldPassword、newPassword）：修改会话操作员的密码，
 * 成功后转到主页面，失败时在修改密码页面提示（MSG）
 */
@Namespace("/framework/security")
@Results({
		@Result(name = "toMain", location = "/framework/mainframe.do", type = "redirect"),
		@Result(name = "toPwdrest", location = "/jsp/framework/security/pwdrest_u.jsp")
})
public class PwdrestAction extends BaseActionSupport {

	private static final long serialVersionUID = 1L;

	@Autowired
	private IDAO commDAO;

	public String execute() throws Exception {
		// The operator is used below without a null check, so this action expects a logged-in
		// request.
		IOperator operator = AthorityFilterHelper.getUserInfo(request);
		try {
			new WsSecurityInfo(commDAO).updateOperatorPW(operator.getOperID(), (String) getValue("oldPassword"),
					(String) getValue("newPassword"));
		} catch (AppException e) {
			// setValue also sets MSG as a request attribute, which is how the password page
			// receives the message.
			setValue("MSG", e.getMessage());
			return "toPwdrest";
		}
		// The flag is set only after the update returned without an AppException, and only on the
		// operator object returned by AthorityFilterHelper.
		operator.setPWMODIFIED(ConVar.PWMODIFIED_YES);
		return "toMain";
	}
}
