/*
 * A servlet filter that decides for each request whether to pass it down the chain, redirect it or
 * reject it. doFilter reduces the URI to its context-relative path and lets the login and home
 * URIs through. It then asks AthorityFilterHelper whether an operator is in the session: anonymous
 * requests are redirected to the login or timeout page, or get 401 if they are Ajax calls.
 * Logged-in operators must have changed their password, and the URI must then be exempt or covered
 * by one of their rights. init fills every URI field from filter init parameters, and doFilter
 * concatenates those fields on each path.
 */
package cn.draridex.sysmngr.comm.filter;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.Util;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AthorityFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(AthorityFilter.class);
    /**
     * Captured once when the class loads, so changing the log level at runtime does not toggle the
     * url debug line.
     */
    private static final boolean isDebugEnabled = LOGGER.isDebugEnabled();

	public static final String HOME_URI = "home_uri";
	public static final String LOGIN_URI = "login_uri";
	public static final String CHANGEPWD_URI = "changepwd_uri";
	public static final String NOFILTER_URI = "nofilter_uri";
	public static final String ERROR_URI = "error_uri";
	public static final String TIMEOUT_URI = "timeout_uri";
	private static final String REGX_PREFIX = "^.*";
	private static final String REGX_SUFFIX = "\\.do.*";

	private String home_uri;
	private String login_uri;
	private String changepwd_uri;
	private String nofilter_uri;
	private String error_uri;
	private String timeout_uri;

    private String logflag;
    
	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain)	throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		
		// Sent only when SSO is enabled; P3P is the compact cookie policy header that older
		// Internet Explorer versions check before keeping cookies set inside a third-party frame.
		if(Environment.isSsoEnable()){
			res.setHeader("P3P","CP=CAO PSA OUR");
		}

		String uri = req.getRequestURI();
		String referer = (String) Util.nvl(req.getHeader("referer"));
		String contextPath = req.getContextPath();
		String ref = "";
		if(referer.indexOf(contextPath)>=0){
			ref = referer!=null?referer.substring(referer.indexOf(contextPath)).substring(contextPath.length()):"";
		}
		// For example, "/app/index.jsp" with context "/app" becomes "/index.jsp"; every later
		// match works on this context-relative form.
		uri = uri.substring(contextPath.length());// /index.jsp
		if(uri.indexOf("?")>0){
			uri = uri.substring(0,uri.indexOf("?"));
		}
		if(ref.indexOf("?")>0){
			ref = ref.substring(0,ref.indexOf("?"));
		}
		if(isDebugEnabled){
            LOGGER.debug("url:" + uri);
        }
		// Login and home are joined with "|" because isNoFilter splits its pattern list on that
		// character; this runs before the session check, so the login page itself never redirects
		// to login.
		if(AthorityFilterHelper.isNoFilter(uri, login_uri + "|" + home_uri)){
			filterChain.doFilter(request, response);
			return;
		}

		boolean isLogin = AthorityFilterHelper.isLogin(req);
		// The root URI always goes to login, even for a logged-in operator, while the main frame
		// page does so only for anonymous users.
		if("/".equals(uri) || ("/jsp/framework/mainframe.jsp".equals(uri) && !isLogin)){
			res.sendRedirect(contextPath + login_uri);
			return;
		}else{
			if(!isLogin){
				LOGGER.info("未登录用户!");
				// Ajax callers get a 401 status instead of a redirect, so the script sees the
				// status and does not follow a redirect to the timeout page.
				if(isAjax(req)) {
					res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}
				// With LOG_SESSION_TIMEOUT set to "true", each anonymous non-Ajax hit is written
				// as a TYPE "1" timeout row; a write failure is only logged, so the redirect below
				// still happens.
				if("true".equals(logflag)) {
					try{
						IDAO commDAO = Util.getBean("commDAO");
						Map<String,Object> paramMap = new HashMap<String,Object>();
						paramMap.put("SERVERIP",Util.getLocalIp());
						paramMap.put("MACHINEIP",Util.getRemoteAddress(req));
						paramMap.put("TIME",Long.parseLong(DateUtil.CurDate.YYYYMMDDHHmmss.getDate()));
						paramMap.put("SESSIONID",req.getSession().getId());
						paramMap.put("TYPE","1");
						commDAO.insert("FW_CONFIG.FW_LOG4TIMEOUT_I", paramMap);
					}catch(Exception e) {
						LOGGER.error("记录超时日志出错",e);
					}
				}
				res.sendRedirect(contextPath + timeout_uri);
				return;
			}else{
				// nofilter_uri is consulted only for logged-in operators; anonymous requests never
				// reach this test and go to the timeout page instead.
				if(AthorityFilterHelper.isNoFilter(uri, nofilter_uri)){
					filterChain.doFilter(request, response);
					return;
				}
				// Until the password is marked as changed, only URIs that match the
				// change-password pattern, plus the nofilter list above, get through; all other
				// URIs redirect to the reset page.
				if(!AthorityFilterHelper.isPwdChanged(AthorityFilterHelper.getUserInfo(req))){
					if(Util.isMatches(uri, REGX_PREFIX + changepwd_uri + REGX_SUFFIX)){
						filterChain.doFilter(request, response);
						return;
					}
					res.sendRedirect(contextPath + "/jsp/framework/security/pwdrest_u.jsp");
					return;
				}else{
					try {
						String rightId = req.getParameter("RightID");
						boolean isMenuRight = !Util.isEmpty(rightId);
						// A Boolean true under the session attribute "nofilter_uri" skips the
						// rights check for the whole session; if the attribute is absent, it
						// counts as false.
						Boolean isNofilterUtl = (Boolean)req.getSession().getAttribute("nofilter_uri")==null?false:(Boolean)req.getSession().getAttribute("nofilter_uri");
						// A non-empty RightID marks the request as a menu request, which
						// checkResource handles differently under menu-level security; the id is
						// stored in the session only once access is granted.
						if(isNofilterUtl || AthorityFilterHelper.checkResource(AthorityFilterHelper.getUserInfo(req),uri,isMenuRight)){
							if(!Util.isEmpty(rightId)){
								req.getSession().setAttribute("RightID", rightId);
							}
							filterChain.doFilter(request, response);
						}else{
							res.sendRedirect(contextPath + error_uri);
						}
					} catch (Exception e) {
						// Any exception from the rights check is rethrown as a ServletException
						// that carries the same message and cause.
						throw new ServletException(e.getMessage(), e);
					} 
				}
			}
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    	// Only home_uri goes through Util.replaceSlant. login_uri is required, and init throws
    	// when it is empty, so the filter fails to start; a missing home_uri is only logged.
    	home_uri = Util.replaceSlant(filterConfig.getInitParameter(HOME_URI));
		login_uri = filterConfig.getInitParameter(LOGIN_URI);
		changepwd_uri = filterConfig.getInitParameter(CHANGEPWD_URI);
		nofilter_uri = filterConfig.getInitParameter(NOFILTER_URI);
		error_uri = filterConfig.getInitParameter(ERROR_URI);
		timeout_uri = filterConfig.getInitParameter(TIMEOUT_URI);
		// Defaults to "false", so timeout rows are written only when the system parameter is set
		// explicitly.
		logflag = ConfUtil.getSysParam("LOG_SESSION_TIMEOUT","false");
		if (Util.isEmpty(login_uri)){
			LOGGER.error("未设置login_uri");
			throw new ServletException("未设置login_uri");
		}
		if (Util.isEmpty(home_uri)){
			LOGGER.error("未设置home_uri");
		}
    }
    
    /**
     * Recognises Ajax calls by the X-Requested-With header that common JavaScript libraries send;
     * the comparison is case-sensitive.
     */
    private boolean isAjax(final HttpServletRequest req) {
    	String requestType = req.getHeader("X-Requested-With");
    	if(requestType!=null && requestType.equals("XMLHttpRequest")) {
    		return true;
    	}
    	return false;
    }
}
