package cn.draridex.demo.web;

import cn.draridex.demo.vo.PersonVO;
import cn.draridex.framework.comm.annotations.Action;
import cn.draridex.framework.comm.annotations.Mapper;
import cn.draridex.framework.comm.annotations.Operate;
import cn.draridex.framework.comm.dto.ws.IReqDTO;
import cn.draridex.framework.comm.dto.ws.IRespDTO;
import cn.draridex.framework.comm.dto.ws.RespDTO;
import cn.draridex.framework.comm.exception.AppException;

/** An @Action as an application writes one. */
@Action(name = "person")
public class PersonAction {

	/** Operation name differs from the method name; the mapper sits on the method. */
	@Operate(name = "save")
	@Mapper(uo = "ncm_gt_person", vo = "\"personVO\":{}")
	public IRespDTO savePerson(IReqDTO req) {
		PersonVO vo = req.getGtGltData("personVO");
		vo.setAge(vo.getAge() == null ? null : vo.getAge() + 1);
		RespDTO resp = new RespDTO();
		resp.addGtData(vo);
		resp.setFlag("1");
		return resp;
	}

	/** No mapper: must not see the mapper of save. */
	@Operate(name = "echo")
	public IRespDTO echo(IReqDTO req) {
		RespDTO resp = new RespDTO();
		resp.setFlag("1");
		resp.setMessage(String.valueOf(req.getGtGltData("personVO") == null));
		return resp;
	}

	@Operate(name = "count")
	public Object count(IReqDTO req) {
		return Integer.valueOf(String.valueOf(req.getParam("N"))) * 2;
	}

	/** No name: registered under the method name. */
	@Operate
	public Object unnamed(IReqDTO req) {
		return "person";
	}

	@Operate(name = "fail")
	public Object fail(IReqDTO req) {
		throw new AppException("处理{0}失败", req.getParam("N"));
	}
}
