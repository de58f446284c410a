/*
 * process and doAction form a round trip: process hands its last argument to doAction and parses
 * the JSON reply back into a ResultDTO. A direct call therefore sees the same result, including
 * the error form, as a call made over the web service.
 */
package cn.draridex.framework.processor;

import cn.draridex.framework.comm.dto.ws.ResultDTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.iface.IWSDAOProcessor;
import cn.draridex.framework.util.JsonAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * WebServiceDAO的服务端：请求为SqlDTO的JSON（参数的最后一个，前面可为节点编号），经GtGltProcessor.doAction处理，
 * 结果为ResultDTO的JSON，出错时code为-1、message为错误信息。
 * 作为beanName指定的处理器时，结果与经webservice返回的相同
 */
@Component("gtGltWSDAOProcessor")
public class GtGltWSDAOProcessor implements IWSDAOProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(GtGltWSDAOProcessor.class);

	@Override
	public ResultDTO process(Object[] objectArgs) throws Exception {
		// Only the last element is read, and it must be a String; earlier elements are ignored.
		return JsonAdapter.fromJson(doAction((String) objectArgs[objectArgs.length - 1]), ResultDTO.class);
	}

	/**
	 * 处理SqlDTO的JSON，返回ResultDTO的JSON
	 */
	public static String doAction(String sqlDTOJson) {
		ResultDTO result;
		try {
			result = GtGltProcessor.doAction(JsonAdapter.fromJson(sqlDTOJson, SqlDTO.class));
		} catch (Exception e) {
			// Failures, including malformed JSON, are logged and converted into a result instead
			// of being thrown, so errors reach the caller as JSON.
			LOGGER.error(e.getLocalizedMessage(), e);
			result = new ResultDTO();
			result.setCode("-1");
			result.setMessage(e.getLocalizedMessage());
		}
		return JsonAdapter.toJson(result);
	}
}
