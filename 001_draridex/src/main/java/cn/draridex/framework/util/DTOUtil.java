/*
 * Builds the IDTO for a request the first time it is needed and keeps it in a request attribute,
 * so every call within one request sees the same object and its changes. Parameters and the
 * session operator are copied in only at that first build. Outside a Struts action context, every
 * getter returns null.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.sysmngr.comm.ConVar;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

import com.opensymphony.xwork2.ActionContext;

/**
 * 当前请求的IDTO：首次取用时由请求参数（单值为字符串，多值为字符串数组）及会话中的操作员生成，存于请求属性"dto"
 */
public class DTOUtil {

	public static IDTO getDTO() {
		HttpServletRequest request = getRequest();
		if (request == null) {
			return null;
		}
		// A DTO already stored under IDTO.DTO is reused as is.
		IDTO dto = (IDTO) request.getAttribute(IDTO.DTO);
		if (dto == null) {
			dto = new DTO();
			for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
				String[] values = entry.getValue();
				// A parameter with one value becomes its String. Two or more values, for example
				// id=1&id=2, stay as the String array.
				dto.setValue(entry.getKey(), values != null && values.length == 1 ? values[0] : values);
			}
			// The operator is captured once, so a login later in the same request does not show in
			// this DTO.
			dto.setUserInfo(getUserInfo());
			request.setAttribute(IDTO.DTO, dto);
		}
		return dto;
	}

	public static Map<String, Object> getData() {
		IDTO dto = getDTO();
		return dto == null ? null : dto.getData();
	}

	public static Object getObject(String key) {
		IDTO dto = getDTO();
		return dto == null ? null : dto.getValue(key);
	}

	/**
	 * 会话中的当前操作员，未登录时为null
	 */
	public static IOperator getUserInfo() {
		HttpServletRequest request = getRequest();
		// getSession(false) looks for a login without creating a session.
		HttpSession session = request == null ? null : request.getSession(false);
		return session == null ? null : (IOperator) session.getAttribute(ConVar.LOGIN_SESSION_ID);
	}

	private static HttpServletRequest getRequest() {
		return ActionContext.getContext() == null ? null : ServletActionContext.getRequest();
	}
}
