/*
 * Struts interceptor that screens requests before the action runs. URIs listed in
 * DblSubmitUrlCache must carry a submit token checked against the session's VALID_SUBMIT_TOKENS.
 * Ajax requests, apart from the login, fw_dict and pageData URIs, must pass the header token
 * check. Ajax.do and ajaxAdapter.do calls are also throttled per session by keying a hash of their
 * parameters into a map of last submit times. Rejected ajax calls get a JSON body through the
 * value stack's inputStream with result success. Non-ajax requests only have their localsessionid
 * compared with the session id.
 */
package cn.draridex.framework.web.interceptor;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.cache.DblSubmitUrlCache;
import cn.draridex.framework.comm.cache.LRUCache;
import cn.draridex.framework.comm.dto.ws.IRespDTO;
import cn.draridex.framework.comm.dto.ws.RespDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.security.ValidSubmitTokens;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.JsonAdapter;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.BaseActionSupport;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：  jsp页面跳转的Action拦截器
 */
public class TokenInteceptor extends AbstractInterceptor
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TokenInteceptor.class);
	/**
	 * Captured once when the interceptor is built, so later log level changes are not seen here.
	 */
	private final boolean isDebugEnabled = LOGGER.isDebugEnabled();
	private static final String ERR_TOKEN_INVALID = "非法请求!";
	/** ajax提交最大记录数 */
	private static final int SCR_AJAX_MAX_REC = Integer
			.valueOf(ConfUtil.getParam("SCR_AJAX_MAX_REC", "32"));
	/** 是否进行令牌验证 */
	private static final boolean needTokenValid = Boolean
			.parseBoolean(ConfUtil.getParam("NEED_TOKEN_VALID", "true"));
 
	@Override
	public String intercept(ActionInvocation invocation) throws Exception { 
		Map<String,String> rstMap = new HashMap<String,String>();  
		HttpServletRequest request = ServletActionContext.getRequest();
		HttpSession session = ServletActionContext.getRequest().getSession(true);
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		// Strips the context path so lookups match cache entries, e.g. /app/foo.do with context
		// /app becomes /foo.do.
		uri = uri.substring(contextPath.length());
		// Both branches return here, so listed URIs skip the referer, ajax and localsessionid
		// handling below.
		if(DblSubmitUrlCache.getInstance().contains(uri)){
		    String submitTokenName = request.getParameter("_FW_SUBMIT_TOKEN_NAME");
		    String submitTokenValue = request.getParameter("_FW_SUBMIT_TOKEN_VALUE");
		    String submitPage = request.getParameter("_FW_SUBMIT_PAGE");
		    // When the session holds no token set, a fresh one is used but never stored in the
		    // session.
		    ValidSubmitTokens validSubmitTokens = (ValidSubmitTokens)Util.nvl(session.getAttribute("VALID_SUBMIT_TOKENS"), new ValidSubmitTokens()) ;  
		    if(validSubmitTokens.isTokenValid(submitTokenName,submitTokenValue,submitPage)){
		        // The token is dropped on both branches, whether or not it matched.
		        validSubmitTokens.removeOneToken(submitTokenName, submitPage);  
		        return invocation.invoke();
		    }else{
		        validSubmitTokens.removeOneToken(submitTokenName, submitPage);
		        if(isDebugEnabled){
	                LOGGER.debug(submitPage + " token invalid!");
	            }
		        return "invalid_token";
		    }  
		}
        String referer = (String) Util.nvl(request.getHeader("referer"));  
        String ref = "";
        if (referer.indexOf(contextPath) >=0){
            ref = referer != null ? referer.substring(referer.indexOf(contextPath)).substring(contextPath.length()) : "" ;
        } 
        // The test is > 0, so a '?' in the first position is left in place.
        if (uri.indexOf("?") > 0)
            uri = uri.substring(0, uri.indexOf("?")) ;
        if (ref.indexOf("?") > 0)
            ref = ref.substring(0, ref.indexOf("?")) ;
        
		if(BaseActionSupport.isAjax(request)){
			
			String cfrftokenH = request.getHeader(Environment.HEADER_TOKEN); 
			boolean isAjaxAdapterDo = uri.indexOf("ajaxAdapter.do") != -1;
			boolean isAjaxDo = uri.indexOf("ajax.do") != -1;
			boolean isGltPageDo = uri.indexOf("gltPage.do") != -1; //datagrid调用
			boolean isPageDo = uri.indexOf("pageData.do") != -1; //datagrid调用
			boolean isAjaxloginDo = uri.indexOf("ajaxlogin.do") != -1 || uri.indexOf("ajaxlogin!logout.do") != -1;
			boolean isFwDictOper = uri.indexOf("fw_dict") != -1;  
			// These URIs bypass both the header token check and the resubmit throttle.
			if (isAjaxloginDo || isFwDictOper || isPageDo  ) {  
				return invocation.invoke();
			}
			
			// On failure the message format follows the URI: RespDTO JSON for ajax.do, a MSG/FHZ
			// map otherwise.
			if(needTokenValid && !BaseActionSupport.checkToken(ServletActionContext.getResponse(), session,cfrftokenH)){ 
				String error = geneRespMessage("CSRF", ERR_TOKEN_INVALID, isAjaxDo); 
				if(isDebugEnabled){
					LOGGER.debug(error);
				}
				InputStream inputStream = new ByteArrayInputStream(error.getBytes("UTF-8")); 
				// Publishes the JSON as inputStream, named by inputName, and returns success
				// without invoking the action.
				invocation.getStack().set("inputName", "inputStream");  
				invocation.getStack().set("inputStream", inputStream); 
				return "success";
			}
			if(isAjaxAdapterDo || isAjaxDo  ){
				//防刷新重复提交攻击  
				long intervalSecond = Environment.getAjaxIntervalTime();
				// Seconds to milliseconds, e.g. 3 gives 3000.
				long intervalMillis = 1000 * intervalSecond;
		 		String ajaxId = "";
				// This hash is overwritten on every branch below; the final key is the SHA-256 of
				// the chosen string.
				ajaxId = String.valueOf(DTOUtil.getData().hashCode() );
				if(isAjaxDo){
					ajaxId = (String)DTOUtil.getObject("params");   
				}else if (isGltPageDo) { // datagrid提交时，参数不止params这一个
					// The whole parameter map is serialized because a datagrid request carries
					// more than params.
					Map<String, String[]> paramMap = request.getParameterMap();
					String paramJson  = JsonAdapter.toJson(paramMap);
					ajaxId = String.valueOf(paramJson.hashCode() ); 
				}else{
					ajaxId = (String)DTOUtil.getObject("parameters");   
				} 
		 		ajaxId = Util.getSHA256StrJava(ajaxId);
				@SuppressWarnings("unchecked")
				Map<String, Long> mapAjaxDblSubmitRecord = (Map<String, Long>) request.getSession().getAttribute("MAP_AJAX_SUBMIT_RECORD");
				// Created lazily per session, sized by SCR_AJAX_MAX_REC, and stored so later
				// requests share it.
				if(mapAjaxDblSubmitRecord == null){
					mapAjaxDblSubmitRecord = new LRUCache<String, Long>(SCR_AJAX_MAX_REC);
					session.setAttribute("MAP_AJAX_SUBMIT_RECORD", mapAjaxDblSubmitRecord);
				} 
				Long currentTime = System.currentTimeMillis();
				// Locks the per-session map so reading and updating one key happen as one step.
				synchronized (mapAjaxDblSubmitRecord) {
					if(mapAjaxDblSubmitRecord.containsKey(ajaxId)){
						Long lastSubmitTime = mapAjaxDblSubmitRecord.get(ajaxId);
						mapAjaxDblSubmitRecord.remove(ajaxId);//实现缓存的失效时间，必须先删除，再添加，使之重新排序 
						// Example: interval 3000 ms, last accepted at 10000, now 11500; 1500 <
						// 3000 so the request is rejected and the old time is put back, so the
						// window counts from the last accepted submit, not the latest retry.
						if(currentTime - lastSubmitTime < intervalMillis){
							mapAjaxDblSubmitRecord.put(ajaxId, lastSubmitTime);//再放回去
							String error = geneRespMessage("CSRF", "同一请求重复发送，至少间隔"
									+ intervalSecond + "秒!", isAjaxDo); 
							InputStream inputStream = new ByteArrayInputStream(error.getBytes("UTF-8")); 
							invocation.getStack().set("inputName", "inputStream");  
							invocation.getStack().set("inputStream", inputStream);  
							return "success";
						}else{
							// Outside the window the stored time is refreshed, which starts a new
							// window.
							mapAjaxDblSubmitRecord.put(ajaxId, currentTime);//再放回去
						}
					}else{    
						mapAjaxDblSubmitRecord.put(ajaxId, currentTime);
					}
				}
			}
		}else{
			String localsessionid = request.getParameter("localsessionid");
			// An empty value or the literal string null is ignored; any other value must equal the
			// current session id.
			if (!Util.isEmpty(localsessionid) && !"null".equals(localsessionid) 
					&&  !localsessionid.equals(ServletActionContext.getRequest().getSession().getId())){
				throw new AppException("当前页面已失效,请尝试关闭当前浏览器重新登录!");
			}
		}
		
		return invocation.invoke();
	} 
	
	/**
	 * Callers pass isAjaxDo as isAjax, so only ajax.do gets the RespDTO form.
	 */
	private String geneRespMessage(String fhz,  String  message, boolean isAjax){  
		if(isAjax){
			return genaAjaxMessage(fhz, message);
		}else{
			return genaAjaxAdapterMessage(fhz, message);
		} 
	}
	
	private String genaAjaxAdapterMessage(String fhz,  String  message){
		Map<String, String> actionResult = new HashMap<String, String>(2);
    	actionResult.put("MSG", message);
    	actionResult.put("FHZ", fhz); 
    	
    	StringBuffer rstString =  new JSONUtilities(1).parseObject(actionResult);
		return rstString.toString();
	}
	private String genaAjaxMessage(String fhz,  String  message){
		IRespDTO respDTO = new RespDTO();
		respDTO.setFlag(fhz);
		respDTO.setMessage(message);
		return JsonAdapter.toJson(respDTO);
	}
}
