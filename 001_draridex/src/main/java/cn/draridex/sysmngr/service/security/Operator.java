/*
 * Operator held in the session after login. It adds three permission holders to
 * JkwsOperatorService; SecurityService.savaUser2Session fills them and the overridden getters read
 * them back.
 */
package cn.draridex.sysmngr.service.security;

import cn.draridex.framework.service.webservice.jkws.JkwsOperatorService;

import java.util.List;
import java.util.Set;

/**
 * 登录系统的操作员：操作员信息及其菜单权限、操作权限、ajax服务权限
 */
public class Operator extends JkwsOperatorService {

	private static final long serialVersionUID = 1L;

	/** 菜单权限ID */
	private Set<?> rightSet;

	/** 操作权限：权限ID+业务+"."+操作 */
	private Set actRights;

	/** ajax服务权限：CONFIGTYPE、CONFIGID */
	private List ajaxAdapterRights;

	@Override
	public Set<?> getRightSet() {
		return rightSet;
	}

	@Override
	public void setRightSet(Set<?> rightSet) {
		this.rightSet = rightSet;
	}

	@Override
	public Set getActRights() {
		return actRights;
	}

	@Override
	public void setActRights(Set rights) {
		this.actRights = rights;
	}

	@Override
	public List getAjaxAdapterRights() {
		return ajaxAdapterRights;
	}

	@Override
	public void setAjaxAdapterRights(List ajaxAdapterRights) {
		this.ajaxAdapterRights = ajaxAdapterRights;
	}
}
