/*
 * Parses a JSON request text into a JkwsModel. Jackson reads the whole text as an untyped map, and
 * the values under "HashParams" and "DataPackage" become the model's parameter map and data-set
 * map. No other keys are read.
 */
package cn.draridex.framework.service.webservice.jkws;

import cn.draridex.framework.comm.msg.builder.IMsgBuilder;
import cn.draridex.framework.comm.msg.model.IMsgModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * <p>
 * Title:基于JSON的消息报文解析类
 * </p>
 * 
 */

public class JkwsJsonMsgBuilder implements IMsgBuilder {


	@SuppressWarnings("unchecked")
	public IMsgModel build(String jsonStr) throws Exception{

		ObjectMapper mapper = new ObjectMapper();
		
		// Jackson binds JSON objects to LinkedHashMap and arrays to ArrayList here, which is why
		// the casts below hold. A missing key yields null, which is passed to the model as is.
		Map<?,?> jsonMap =  mapper.readValue(jsonStr,Map.class);		
		
		IMsgModel jkwsModel = null;
		
		jkwsModel = new JkwsModel();

		// 取得参数列表
		LinkedHashMap<?, ?> mapParams = (LinkedHashMap<?, ?>)jsonMap.get("HashParams");
		jkwsModel.setMapParams(mapParams);
		
		// 构造dataSets
		Map<String,List<Map<String,String>>> dataPackage = (Map<String,List<Map<String,String>>>)jsonMap.get("DataPackage");		
		
		jkwsModel.setMapDataPackage((HashMap)dataPackage);

		return jkwsModel;

	}

}
