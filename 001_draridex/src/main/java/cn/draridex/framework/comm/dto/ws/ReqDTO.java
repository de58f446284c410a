/*
 * Adds an operator string and the current user to BaseDTO. getDiscretedData reads a key from the
 * map stored in datas under IO_TMPDATAS and returns null when that map is absent.
 */
package cn.draridex.framework.comm.dto.ws;

import cn.draridex.framework.comm.iface.IOperator;

import java.util.Map;

public class ReqDTO extends BaseDTO implements IReqDTO {

	private String oper;// 操作符
	private IOperator userInfo;

	@Override
	public String getOper() {
		return oper;
	}

	@Override
	public void setOper(String oper) {
		this.oper = oper;
	}

	@Override
	public void setUserInfo(IOperator user) {
		userInfo = user;
	}

	@Override
	public IOperator getUserInfo() {
		return userInfo;
	}

	@Override
	public Object getDiscretedData(String key) {
		Map<String, Object> discretedData = getGtGltData(IO_TMPDATAS);
		if (discretedData != null) {
			return discretedData.get(key);
		}
		return null;
	}
}
