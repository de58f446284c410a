/*
 * Loads one page of key-value records through a mapper named in the Glt configuration. It
 * optionally checks the user's right to confid, parses formDatas JSON into parameters and resolves
 * mapperId from the Glt attributes. It then hands mapperId, a Page and the form values to
 * PageDataService. Success yields total, data and a token under result "success"; any exception
 * yields FHZ "-1" under result "error", with inputStream set in both cases.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.dao.Page;
import cn.draridex.framework.service.PageDataService;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * key-value map 格式 ajax 数据加载
 */
public class PageDataAction extends BaseActionSupport {
	private final static Logger LOGGER = LoggerFactory.getLogger(PageDataAction.class);
	private final boolean isDebugEnabled = LOGGER.isDebugEnabled();
	private static final long serialVersionUID = 1L;
	@Autowired
	GltService gltService;
	@Autowired
	PageDataService pageDataService;
	private InputStream inputStream;


	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	@SuppressWarnings("unchecked")
	public String execute() throws Exception {
		StringBuffer rst = new StringBuffer("");
		Map<String, Object> jsonMap = null;
		try {
			String confid = dto.getValue("confid") == null ? "" : (String) dto.getValue("confid") ;
			String formDataJson = dto.getValue("formDatas") == null? "" : (String) dto.getValue("formDatas");
			
			// 按配置校验服务访问权限
			String need_check = ConfUtil.getParam("CHECK_SERVICE2RIGHT","false");
			// The check runs only when CHECK_SERVICE2RIGHT is "true" in any letter case. It
			// defaults to "false", so without the parameter confid is not checked.
			if("true".equals(need_check.toLowerCase())){
				IOperator operator = dto.getUserInfo();
				boolean hasRight = AthorityFilterHelper.checkAjaxRightByServiceId(operator, confid, "page");
				if (!hasRight) {
					throw new AppException("没有找到id为" + confid + "的fw_service2right page配置");
				}
			}	
			Map<String, Object> formData = null;
			if (formDataJson.length() > 0) {
				formData = (Map<String, Object>) JSONUtilities.parseJSON(formDataJson);
			} else {
				formData = new HashMap<String, Object>();
			}

			String dsId = dto.getValue("dsId") == null? "" : (String) dto.getValue("dsId");

			Glt glt = gltService.getGlt(confid, dsId);
			String mapperId = Util.searchByKey("mapperId", glt.getAttr());
			// A Glt without a mapperId attribute cannot be paged here, so the request fails before
			// any query runs.
			if(mapperId==null || "".equals(mapperId)){
				throw new AppException("没有找到id为" + mapperId + "的mapper配置");
			}
			
			int pageNo = Integer.parseInt(dto.getValue("pageIndex")==null ? "0" : dto.getValue("pageIndex")+"");
			int pagesize = Integer.parseInt(dto.getValue("pageSize") == null? "20" : dto.getValue("pageSize")+"");
			// The client's pageIndex is 0-based while Page counts from 1, so pageIndex 0 with
			// pageSize 20 becomes Page(1, 20). The defaults are 0 and 20.
			pageNo = pageNo+1;  //主动加1  
			Page customPage = new Page(pageNo,pagesize);
		    IDTO newdto = new DTO();
			
		    newdto.setValue("mapperId", mapperId);
		    newdto.setValue(CommDAO.CUSTOM_PAGE, customPage);
		    Iterator iter = formData.entrySet().iterator(); 
		    while (iter.hasNext()) {
		      Map.Entry entry = (Map.Entry) iter.next();
		      String key = (String)entry.getKey();
		      Object value = entry.getValue();
		      // Form keys are copied only where newdto has no value yet, so a form field named
		      // mapperId or CommDAO.CUSTOM_PAGE cannot replace the configured mapper or the page
		      // object.
		      if (newdto.getValue(key) == null) { //配置的mapperId、customPage不被表单数据覆盖
		    	  newdto.setValue(key, value);
		      }
		      
		      LOGGER.debug(key+" = "+value);
		    }
		    
			Page pageData = pageDataService.getPageData(newdto);
			jsonMap = new HashMap<String, Object>(7);
			jsonMap.put("total", pageData.getTotalCount());
			jsonMap.put("data", pageData.getResult());
			jsonMap.put("FHZ", "1");
			
			// 组装JSON串
			HttpSession session = this.request.getSession(true);
			String token = this.genToken(this.response, session, false);
			jsonMap.put(Environment.HEADER_TOKEN, token);
		} catch (Exception e) {
			if (isDebugEnabled) {
				LOGGER.error(e.getLocalizedMessage(), e);
			}
			jsonMap = new HashMap<String, Object>(2);
			jsonMap.put("FHZ", "-1");
			jsonMap.put("MSG", "请检查输入的参数是否正确!");
			
			rst = new JSONUtilities(1).parseObject(jsonMap);
			inputStream = new ByteArrayInputStream(rst.toString().getBytes());
			// The error path writes its own reply and returns early with "error", so the mapped
			// result differs from success. The stack trace is logged only in debug mode.
			return "error";
		}
		rst = new JSONUtilities(1).parseObject(jsonMap);
		if (isDebugEnabled) {
			LOGGER.info(rst.toString());
		}
		inputStream = new ByteArrayInputStream(rst.toString().getBytes());
		return "success";
	}
}
