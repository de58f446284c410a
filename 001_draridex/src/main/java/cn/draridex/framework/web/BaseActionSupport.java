/*
 * Base class for the actions: at construction it captures the current request, response and
 * request data object from the Struts and DTO contexts. It offers reading and writing of request
 * values, a per-session token that is echoed in a response header, and an Ajax check based on a
 * request header.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.Util;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

import com.opensymphony.xwork2.ActionSupport;

/**
 * Action基类：当前请求、响应及请求的IDTO，防CSRF令牌
 */
public class BaseActionSupport extends ActionSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run when the action is constructed, so construction must happen on the
	 * request's thread, where ServletActionContext holds the current request and response.
	 */
	protected HttpServletRequest request = ServletActionContext.getRequest();

	protected HttpServletResponse response = ServletActionContext.getResponse();

	protected IDTO dto = DTOUtil.getDTO();

	/**
	 * 取请求数据，没有时为""
	 */
	public Object getValue(String key) {
		return Util.nvl(dto.getValue(key));
	}

	/**
	 * 写入请求数据，并作为请求属性供页面使用
	 */
	public void setValue(String key, Object value) {
		dto.setValue(key, value);
		request.setAttribute(key, value);
	}

	/**
	 * 取会话的令牌，renew或会话中没有时生成新令牌；令牌写入响应头
	 */
	public String genToken(HttpServletResponse response, HttpSession session, boolean renew) {
		String token = (String) session.getAttribute(Environment.HEADER_TOKEN);
		// Example: with renew false and a token already in the session, the same token is returned
		// and written to the header again; with renew true a new UUID replaces it.
		if (renew || token == null) {
			token = UUID.randomUUID().toString();
			session.setAttribute(Environment.HEADER_TOKEN, token);
		}
		response.setHeader(Environment.HEADER_TOKEN, token);
		return token;
	}

	/**
	 * 请求带来的令牌是否与会话的令牌相同；校验不消耗令牌
	 */
	public static boolean checkToken(HttpServletResponse response, HttpSession session, String token) {
		Object sessionToken = session.getAttribute(Environment.HEADER_TOKEN);
		// A session without a token never matches, even when the token argument is null too; the
		// comparison is exact and case-sensitive.
		return sessionToken != null && sessionToken.equals(token);
	}

	public static boolean isAjax(HttpServletRequest request) {
		// Only the exact header value XMLHttpRequest counts; a missing header gives false.
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}
}
