/*
 * Web service entry point that hands the JSON request text to GtGltWSDAOProcessor.doAction and
 * returns its reply unchanged.
 */
package cn.draridex.framework.service.webservice;

import cn.draridex.framework.processor.GtGltWSDAOProcessor;

/**
 * WebServiceDAO（GtGltWebServiceDAO、FileWebServiceDAO）调用的webservice：处理SqlDTO的JSON，返回ResultDTO的JSON
 */
public class GtGltWebService {

	public String doAction(String sqlDTOJson) {
		return GtGltWSDAOProcessor.doAction(sqlDTOJson);
	}
}
