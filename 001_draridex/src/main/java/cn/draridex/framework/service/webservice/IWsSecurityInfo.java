/*
 * Contract for resolving a user id and password to an operator.
 */
package cn.draridex.framework.service.webservice;

import cn.draridex.framework.comm.iface.IOperator;

public interface IWsSecurityInfo {

	public IOperator getOperatorByLoginID(String userId, String password); 
	
}
