/*
 * Screens every HTTP request before it reaches the rest of the filter chain. Any failed check
 * answers 403 and returns without calling the chain. The checks run in a fixed order: optional
 * browser protection headers, an allowed-method check, a Referer prefix check, the decoded query
 * string, and finally parameter values. Parameter values are joined into two buffers, one for
 * names listed as strict and one for all others, and each buffer is matched against configured
 * unsafe words and the shared regex list. init must find a non-empty xss_uri, or the filter fails
 * to start.
 */
package cn.draridex.framework.comm.filter;

import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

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

/***
  *  
  * 网站安全过滤器
  *
 */
public class SecurityFilter implements Filter  {
	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityFilter.class);
	/**
	 *  过滤器初始化参数名，必须配置
	 */
	public static final String XSS_URI = "xss_uri";
	
	private String xss_uri;

	@Override
	public void destroy() {
		
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		// The default "true" means the headers are added unless the setting is changed, and
		// lower-casing lets "TRUE" or "True" count too.
		String xssProtectionEnable = ConfUtil.getParam("XSS_PROTECTION_ENABLE","true");
		if ("true".equals(xssProtectionEnable.toLowerCase())){
        	resp.addHeader("X-XSS-Protection", "1; mode=block");       // 响应头中加入X-XSS-Protection字段，开启IE浏览器的XSS防御
        	resp.addHeader("X-Content-Type-Options", "nosniff");       // 添加 X-Content-Type-Options ：nosniff 的响应头，在IE8+ 上强制执行Content-Type ;
		}
		String reqmethod = req.getMethod();// 获取请求的方法
		// Methods such as PUT, DELETE or OPTIONS are refused here, before any cookie header is set
		// or any input is inspected.
		if (!"GET".equals(reqmethod) && !"POST".equals(reqmethod) && !"HEAD".equals(reqmethod)){
			LOGGER.debug("服务器配置为仅允许所需 HTTP 方法 :post,get,head");
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// setHeader replaces any Set-Cookie already placed on this response; the cookie value is
		// just the current time in the given format, sent with the Secure and HttpOnly flags.
		resp.setHeader("Set-Cookie", "name=" + new SimpleDateFormat("yyyy-MM-ddHH:mm:ss").format(new Date())
				+ "; Secure; HttpOnly");
		String queryString = req.getQueryString();
		req.getContextPath();
		String uri = req.getRequestURI();// 获取请求的uri
		
		// 检查 HTTP Referer 是否以 SECURITY_HTTPREFERER 中配置的某个前缀开头
		String referer = (String) Util.nvl(req.getHeader("referer"));
		// The setting is a "|"-separated prefix list: for "p1|p2", a trimmed referer passes if it
		// starts with p1 or p2. The whole check is skipped when either the setting or the referer
		// is empty.
		String sHttpRefers = ConfUtil.getSysParam("SECURITY_HTTPREFERER","");
		if (!Util.isEmpty(sHttpRefers) && !Util.isEmpty(referer)){
			String[] aHttpRefers = sHttpRefers.split("\\|");
			boolean flag = false;
			for(String sHttpRefer : aHttpRefers){
				if (referer.trim().startsWith(sHttpRefer)){
					flag = true;
					break;
				}
			}
			if (!flag){
				LOGGER.debug("检查 SECURITY_HTTPREFERER 配置。referer为："+referer);
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		if (!Util.isEmpty(queryString)) {
			try {
				// Decoding first lets encoded input such as %3Cscript%3E be matched as <script>,
				// and turns '+' into a space; a malformed % escape is rejected outright rather
				// than checked raw.
				queryString = URLDecoder.decode(queryString, "UTF-8");
			} catch (IllegalArgumentException e) { // 不完整或非法的%转义
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// query string include unsafe key word
			if (validateQueryStringSafty(queryString)) {
				LOGGER.info("validateQueryStringSafty........" + queryString);
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			if (stripXSS(queryString)) {
				LOGGER.info("stripXSS........" + queryString);
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		
		// Each parameter's first value is stored under its name and any extra values under name[i]
		// for the SQL check. All its values are also joined with "||". For a=1&a=2 the map gets
		// a=1 and a[1]=2, and "1||2||" goes to the strict or the normal buffer.
		java.util.Enumeration paramNames = req.getParameterNames();
		StringBuilder valueBuilder = new StringBuilder();
		StringBuilder strictValueBuilder = new StringBuilder();
		Map<String,Object> paramsData = new HashMap<>(); 
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			String paramValue = request.getParameter(paramName);
			paramsData.put(paramName, paramValue);
			String[] paramValues = request.getParameterValues(paramName);
			for (int i = 1; i < paramValues.length; i++) { // 同名参数的其余值同样做sql注入校验
				paramsData.put(paramName + "[" + i + "]", paramValues[i]);
			}
			paramValue = String.join("||", paramValues); // 及不安全词、XSS校验
			if(!Util.isEmpty(paramValue)){
				if (containsStrictParam(paramName)){
				    strictValueBuilder.append(paramValue).append("||");
				}else {
					valueBuilder.append(paramValue).append("||");
				}		
			}		
		}	
		boolean needValid = true;
		// For ajaxAdapter.do requests carrying a "parameters" value, Util.isNotValidateServiceId
		// can switch off the SQL, word and pattern checks on normal parameters; strict parameters
		// below are checked either way.
		if(uri.indexOf("ajaxAdapter.do") > -1 && paramsData.get("parameters") != null ){
			String inParameters = (String) paramsData.get("parameters");
			if(Util.isNotValidateServiceId(inParameters)){
				needValid = false;
			}
		}
		if(needValid){
			// The SQL check gets the per-value map, so each value is seen on its own, while the
			// word and pattern checks below run on the joined string.
			Util.validateParamSqlSafty(paramsData);//sql注入
			String joinedValues = valueBuilder.toString();
			if (!Util.isEmpty(joinedValues)) {
				// query string include unsafe key word
				if (validateQueryStringSafty(joinedValues)) {
					LOGGER.info("validateQueryStringSafty........" + joinedValues);
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				if (stripXSS(joinedValues)) {
					LOGGER.info("stripXSS........" + joinedValues);
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
		}
		
		// Strict parameters must pass three checks, in order: the UNSAFE_STRICTQUERYSTR word list,
		// then the general word list, then the regex patterns.
		String strictJoined = strictValueBuilder.toString();
		if(!Util.isEmpty(strictJoined)){
			// query string include strict unsafe key word
			if (strictValidateQueryStringSafty(strictJoined)) {
				LOGGER.info("strictValidateQueryStringSafty........" + strictJoined);
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// query string include sql key word
			if (validateQueryStringSafty(strictJoined)) {
				LOGGER.info("validateQueryStringSafty........" + strictJoined);
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// query string cannot contain script patterns
			if (stripXSS(strictJoined)) {
				LOGGER.info("stripXSS..strictStr........" + strictJoined);
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		filterChain.doFilter(request, response); // 送往下一个过滤器
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// An absent or empty init parameter throws ServletException, so the container does not put
		// this filter into service.
		xss_uri = filterConfig.getInitParameter(XSS_URI);
		if (Util.isEmpty(xss_uri)){
			throw new ServletException("未设置xss_uri");
		}
	}
	
	/* Patterns are compiled exactly once */
	private static Pattern[] patterns = {
	Pattern.compile("(.*?)<script>(.*?)</script>(.*?)", Pattern.CASE_INSENSITIVE), 
	Pattern.compile("(.*?)src[\r\n]*=[\r\n]*\\\'(.*?)\\\'(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
	Pattern.compile("(.*?)src[\r\n]*=[\r\n]*\\\"(.*?)\\\"(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
	Pattern.compile("(.*?)</script(.*?)>(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL), 
	Pattern.compile("(.*?)<script(.*?)>(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
	/* eval(.*?) */
	Pattern.compile("(.*?)eval\\((.*?)\\)(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
	/* expression(.*?) */
	Pattern.compile("(.*?)expression\\((.*?)\\)(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
	Pattern.compile("(.*?)javascript:(.*?)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL), 
	Pattern.compile("(.*?)vbscript:(.*?)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL), 
	Pattern.compile("(.*?)</style(.*?)>(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL), 
	Pattern.compile("(.*?)<style(.*?)>(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL), 
	Pattern.compile("(.*?)Content-Type(.*?)Content-Location(.*?)Content-Transfer-Encoding(.*?)",  Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
	/* Avoid path traversal attacks */
	Pattern.compile("(.*?)((\\\\\\.\\.)|(/\\.\\.)|(\\.\\./)|(\\.\\.\\\\w*))+(.*?)",Pattern.CASE_INSENSITIVE | Pattern.DOTALL), 
	Pattern.compile("(.*?)(onload|onerror|onclick|onblur|oncut|onmouseenter|onmouseleave|onmousewheel|onscroll|onfocus|onfocusin|onfocusout"
			+ "|onstart|onbeforecopy|onbeforecut|onbeforeeditfocus|onbeforepaste|oncontextmenu|oncopy|ondrag|ondragend|ondragenter|ondragleave|ondragover"
			+ "|ondragstart|ondrop|onlosecapture|onpaste|onselectstart|onhelp|onEnd|onBegin|onactivate|onfilterchange|onbeforeactivate|onbeforedeactivate"
			+ "|ondeactivate)(.*?)=(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)};

	/***
	 * 非法攻击正则表达式判断
	 * @param value
	 * @return
	 */
	private boolean stripXSS(String value) {
		// Returns true at the first pattern that matches. Null input returns false.
		boolean flag = false;
		if (value != null) {
			// NUL characters are removed first, so input like "<scr\0ipt>" still matches the
			// script patterns.
			value = value.replaceAll("\0", "");
			for(Pattern scriptPattern : patterns){
				// matches() must consume the whole string, so the leading and trailing (.*?)
				// groups in each pattern are what let a keyword anywhere in the value be found.
				if (scriptPattern.matcher(value).matches()) {
					LOGGER.info("stripXSS value：：：："+ value + "----matchPattern:" + scriptPattern.pattern());
					flag = true;
					break;
				} 
			}
		}
		return flag;
	}

	/* 检查是否包含 UNSAFE_QUERYSTR 中配置的任一不安全词（忽略大小写） */
	private boolean validateQueryStringSafty(String queryString) throws UnsupportedEncodingException {
		boolean flag = false;
		if (queryString == null || queryString.length() == 0) {
			return flag;
		}
		// The word list is read from configuration on each call. Matching is a case-insensitive
		// substring test: with "select|union", the value "id=1 UNION x" returns true. Empty
		// entries, such as those from "a||b", are skipped by the isEmpty test.
		String unsafeWord = ConfUtil.getParam("UNSAFE_QUERYSTR","");
		if (Util.isEmpty(unsafeWord)){
			return flag;
		}
		String[] words = unsafeWord.split("\\|");
		for (String word : words) {
			if (-1 != queryString.toLowerCase().indexOf(word.toLowerCase()) && !Util.isEmpty(word)) {
				LOGGER.debug("UNSAFE_QUERYSTR unsafeWord："+word);
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Works exactly like validateQueryStringSafty, but reads its word list from
	 * UNSAFE_STRICTQUERYSTR; it is applied only to values of strict parameters.
	 */
	private boolean strictValidateQueryStringSafty(String queryString) throws UnsupportedEncodingException {
		boolean flag = false;
		if (queryString == null || queryString.length() == 0) {
			return flag;
		}
		String unsafeWord = ConfUtil.getParam("UNSAFE_STRICTQUERYSTR","");
		if (Util.isEmpty(unsafeWord)){
			return flag;
		}
		String[] words = unsafeWord.split("\\|");
		for (String word : words) {
			if (-1 != queryString.toLowerCase().indexOf(word.toLowerCase()) && !Util.isEmpty(word)) {
				LOGGER.debug(" UNSAFE_STRICTQUERYSTR unsafeWord："+word);
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * A name is strict only on a whole-name match, ignoring case: with the setting "id", the name
	 * "ID" is strict but "idx" is not.
	 */
	private boolean containsStrictParam(String paramName) throws UnsupportedEncodingException {
		boolean flag = false;
		String strictParamsStr = ConfUtil.getParam("UNSAFE_STRICTSPARAMS","");
		if (Util.isEmpty(strictParamsStr)){
			return flag;
		}
		if (Util.isEmpty(paramName) || Util.isEmpty(strictParamsStr)) {
			return flag;
		}
		String[] words = strictParamsStr.split("\\|");
		for (String word : words) {
			if (word.toLowerCase().equals(paramName.toLowerCase()) && !Util.isEmpty(word)) {
				LOGGER.debug(" UNSAFE_STRICTSPARAMS unsafeWord："+word);
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public static boolean validateRequest(HttpServletRequest request) {
		String referer = "";
	     boolean referer_sign = true;
	     /* 获取来访的Url,判断该Url是不是本网站的页面 */
	     Enumeration headerValues = request.getHeaders("referer");
	     while (headerValues.hasMoreElements()) {
	            referer = (String) headerValues.nextElement();
	     }
	     if (Util.isEmpty(referer)){
	    	 referer_sign = true;
	     }else {
	     String servername_str = request.getServerName();
	     if (Util.isEmpty(servername_str)){
	    	 referer_sign = false;
	     }else {
	     int index = 0;
	     // A referer with neither scheme prefix is compared from index 0.
	     if (referer.indexOf("https://")==0){ //https
	    	 index = 8;
	     }else if (referer.indexOf("http://")==0){
	    	 index = 7;
	     }
	     // This length guard keeps the substring call below from going past the end of a short
	     // referer.
	     if ((referer.length()-index)<servername_str.length()){ 
		    	 referer_sign = false;
	     }else{
	     /* 如果访问的Url的开头一段不是本网站地址，拒绝访问 */
	     String referer_str = referer.substring(index, index + servername_str.length());
	     if (!servername_str.equalsIgnoreCase(referer_str)) {
	            referer_sign = false;
	     }else if (referer.length() > index + servername_str.length()
	    		 && "/:?#".indexOf(referer.charAt(index + servername_str.length())) < 0) {
	            /* 主机名之后必须为端口、路径或结束，防止匹配到其他域名 */
	            referer_sign = false;
	     }
	     }
	     }
	     }
	     return referer_sign;
	}
	
	/***
	 * 是否为ajax请求
	 * @param req
	 * @return
	 */
	private boolean isAjax(HttpServletRequest req) {
		// The header must equal "XMLHttpRequest" exactly, case included; a missing header gives
		// false.
		boolean isAjax = false;
		String requestType = req.getHeader("X-Requested-With");
		if (null != requestType && requestType.equals("XMLHttpRequest")) {
			isAjax = true;
		}
		return isAjax;
	}
}
