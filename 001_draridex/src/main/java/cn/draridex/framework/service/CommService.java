/*
 * Dispatches requests to other Spring beans by name and method through Util.doMethod, either as a
 * batch taken from "parameters" or as a single "_commDo" target. It also writes exception records
 * into FW_LOG4EXCEPTION and fetches route resources, both through commDAO. The methods are
 * independent of one another, and commDAO is the only state they share.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.po.FW_RIGHT2RESOURCE;
import cn.draridex.framework.util.JsonAdapter;
import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公共服务：按服务ID调用服务、记录异常、取菜单路由
 */
@Service("commService")
public class CommService {

	/**
	 * Used only when storing an exception record itself fails.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CommService.class);

	@Autowired
	private IDAO commDAO;

	/**
	 * 依次调用dto中parameters的每个服务：serviceId为bean名称，method为方法名，方法入参为IDTO，
	 * 其数据为shareParameters与该服务的参数。一个服务时返回其结果，多个时返回结果列表
	 */
	@SuppressWarnings("unchecked")
	public Object doAjaxService(IDTO dto) {
		// "parameters" must hold an array of maps; each map names its target with serviceId and
		// method and carries that call's own arguments.
		Map<String, Object>[] services = (Map<String, Object>[]) dto.getValue("parameters");
		Map<String, Object> shareParameters = (Map<String, Object>) dto.getValue("shareParameters");
		List<Object> results = new ArrayList<Object>(services.length);
		for (Map<String, Object> service : services) {
			// Each call gets a fresh DTO carrying the caller's user info, so data one service puts
			// in does not reach the next.
			IDTO serviceDto = new DTO();
			serviceDto.setUserInfo(dto.getUserInfo());
			if (shareParameters != null) {
				serviceDto.getData().putAll(shareParameters);
			}
			// Shared parameters go in first and the service's own map second, so a key present in
			// both takes the service's value. For example, shared {a:1} with service {a:2} gives
			// a=2; serviceId and method also end up in the data.
			serviceDto.getData().putAll(service);
			results.add(Util.doMethod((String) service.get("serviceId"), (String) service.get("method"), serviceDto));
		}
		// One service returns its bare result; zero or several return the list, so an empty
		// parameters array returns an empty list.
		return results.size() == 1 ? results.get(0) : results;
	}

	/**
	 * 调用dto中_commDo（bean名称.方法名）指定的服务
	 */
	public Object doService(IDTO dto) {
		String commDo = (String) dto.getValue("_commDo");
		if (Util.isEmpty(commDo) || commDo.indexOf('.') < 0) {
			throw new AppException("未指定服务_commDo(bean名称.方法名)");
		}
		// Splits at the first dot, so "a.b.c" calls bean "a" with method "b.c".
		return Util.doMethod(commDo.substring(0, commDo.indexOf('.')), commDo.substring(commDo.indexOf('.') + 1), dto);
	}

	/**
	 * 记录异常（FW_LOG4EXCEPTION），返回异常编号；记录失败时返回""
	 */
	public String storeException(String url, IDTO dto, String operId, Throwable e) {
		try {
			// The sequence value is both the record ID and the exception number returned to the
			// caller.
			String id = commDAO.sequence("FW_CONFIG.SEQ_FW_LOG4EXCEPTION");
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("ID", id);
			row.put("URL", url);
			row.put("OPERID", operId);
			// A null dto is stored as "" for the params, and every text column is cut to 2000
			// characters.
			row.put("PARAMS", cut(dto == null ? "" : JsonAdapter.toJson(dto.getData())));
			// String.valueOf turns a null message into the text "null".
			row.put("MSG", cut(String.valueOf(e.getLocalizedMessage())));
			row.put("STACK", cut(Util.exception2String(e, 30)));
			commDAO.insert("FW_CONFIG.FW_LOG4EXCEPTION_I", row);
			return id;
		} catch (Exception ex) {
			LOGGER.error("记录异常出错", ex);
			return "";
		}
	}

	private static String cut(String s) {
		// Keeps the first 2000 characters, so a 2500-character string loses its last 500; s must
		// not be null.
		return s.length() > 2000 ? s.substring(0, 2000) : s;
	}

	/**
	 * 菜单（权限）的路由资源
	 */
	public List<FW_RIGHT2RESOURCE> getRoutes(String rightId) {
		// rightId is the only parameter passed to the mapped query.
		return commDAO.select("FW_CONFIG.FW_RIGHT2RESOURCE_Q", rightId);
	}
}
