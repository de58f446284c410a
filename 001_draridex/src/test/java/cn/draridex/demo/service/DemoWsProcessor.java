package cn.draridex.demo.service;

import cn.draridex.framework.comm.msg.model.IMsgModel;
import cn.draridex.framework.service.webservice.jkws.JkwsModel;
import cn.draridex.framework.webservice.IWebserviceProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Service;

/**
 * A web-service processor of an application: greets NAME and gives the logged-in operator's id (if
 * any) and the rows of data set IN, counted.
 */
@Service("demoWsProcessor")
public class DemoWsProcessor implements IWebserviceProcessor {

	@Override
	public IMsgModel process(IMsgModel request) {
		JkwsModel answer = new JkwsModel();
		answer.addParam("HELLO", "你好," + request.getMapParams().get("NAME"));
		answer.addParam("OPERID", request.getDTO() == null ? "" : request.getDTO().getUserInfo().getOperID());
		ArrayList rows = request.getMapDataPackage() == null ? null : (ArrayList) request.getMapDataPackage().get("IN");
		HashMap row = new HashMap();
		row.put("ROWS", rows == null ? 0 : rows.size());
		answer.addRow2DataSet("OUT", row);
		return answer;
	}
}
