/*
 * A servlet filter that, when SSO is enabled, turns a CAS assertion already held in the session
 * into an application login. It passes nofilter_uri matches straight through and reads the
 * principal name from the "_const_cas_assertion_" session attribute. If no operator is yet stored
 * under LOGIN_SESSION_ID, it calls the ISecurityService bean named by FW_LOGIN_SERVICE to put the
 * user into the session. After that login it redirects to the main frame, unless the app is
 * configured as a report server, in which case the request continues. Requests without an
 * assertion, and sessions already logged in, pass through unchanged.
 */
package cn.draridex.sysmngr.comm.filter;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.ConVar;
import cn.draridex.sysmngr.service.security.ISecurityService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.validation.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 单点登录免网关处理
 */
public class AutoSetUserAdapterFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(AutoSetUserAdapterFilter.class);
	
    private final boolean isDebugEnabled = LOGGER.isDebugEnabled();

	public static final String NOFILTER_URI = "nofilter_uri";
	
	/**
	 * Static, so when several instances are initialised the last init call wins; a null init
	 * parameter makes isNoFilter exempt nothing.
	 */
	private static String nofilter_uri="";
	
	/**
	 * Read once when the class loads, so a later change to FW_LOGIN_SERVICE has no effect here; an
	 * empty value is reported only when a login is attempted.
	 */
	private static final String loginService = ConfUtil.getParam("FW_LOGIN_SERVICE");
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		nofilter_uri = filterConfig.getInitParameter(NOFILTER_URI);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {

	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		//判断是否启用单点登录
		if(Environment.isSsoEnable()){
			
			HttpServletRequest httpRequest = (HttpServletRequest)request;
			HttpServletResponse httpResponse = (HttpServletResponse)response;
			
			String uri = httpRequest.getRequestURI();
			String contextPath = httpRequest.getContextPath();
			// Cuts the context path, so "/app/index.jsp" under "/app" is matched as "/index.jsp",
			// the same form AthorityFilter uses.
			uri = uri.substring(contextPath.length());// /index.jsp
			if(uri.indexOf("?")>0){
				uri = uri.substring(0,uri.indexOf("?"));
			}
			
			//不需要拦截的url直接返回
			if(AthorityFilterHelper.isNoFilter(uri, nofilter_uri)){
				chain.doFilter(request, response);
				return;
			}
			
			Object object =  httpRequest.getSession().getAttribute("_const_cas_assertion_");
			if(object!=null){
				Assertion assertion = (Assertion)object;
				String loginName = assertion.getPrincipal().getName();
				
				Map<String,Object> map = new HashMap<String,Object>();
				// The login service receives only the account name, under the key "loginaccount";
				// no password is passed.
				map.put("loginaccount", loginName);
				
				//未登录
				if(!isLogin(httpRequest)){
					
					if (Util.isEmpty(loginService)){
						throw new ServletException("未指定登录处理器(FW_LOGIN_SERVICE)!");
					}
					
					if(isDebugEnabled){
						LOGGER.debug("进行单点登录...");
					}
		            ISecurityService securityService = Util.getBean(loginService);
		            try {
		            	//自动登录并保存用户权限信息
		                securityService.savaUser2Session(httpRequest, map);
		                if(isDebugEnabled){
							LOGGER.debug("单点登录成功!");
						}
		                
		                // When app.isReportServer is "true" in any letter case, the request
		                // continues to its original target after login; otherwise it is redirected
		                // to /framework/mainframe.do and the chain is skipped.
		                if("true".equals(ConfUtil.getSysParamOnly("app.isReportServer", "false").toLowerCase())){
		                	LOGGER.debug("to index sso;");
		                }else{
		                	LOGGER.debug("to mainpage ;");
		                	httpResponse.sendRedirect(httpRequest.getContextPath()+"/framework/mainframe.do");
		                	return;
		                }

		            }catch (Exception e){
		            	// A login failure is logged and rethrown as a ServletException, so the
		            	// request stops here instead of continuing down the chain.
		            	LOGGER.debug("进行单点登录时出现异常，详细："+e.getLocalizedMessage(),e);
		            	throw new ServletException(e.getLocalizedMessage(),e);
		            }
				}
			}
		}
		
		chain.doFilter(request, response);
		return;
	}

    /**
     * Same test as AthorityFilterHelper.isLogin; getSession() without arguments creates a session
     * when none exists.
     */
    public static boolean isLogin(HttpServletRequest request) {
        IOperator user = (IOperator) request.getSession().getAttribute(ConVar.LOGIN_SESSION_ID);
        if (user == null) {
            return false;
        }
        return true;
    }
}
