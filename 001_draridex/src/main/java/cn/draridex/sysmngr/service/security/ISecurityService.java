package cn.draridex.sysmngr.service.security;

import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * 描述：安全相关接口
 */
public interface ISecurityService {

	/**
	 * 用户登陆
	 * @param userName 用户名
	 * @param password 密码
	 * @throws Exception
	 */
	public IOperator login(String userName,String password)throws Exception;
	
	/**
	 * 用户退出登陆
	 * @param userId 用户ID
	 * @throws Exception
	 */
	public int logout(String userId)throws Exception;
	
	/**
	 * 保存用户登录信息
	 * @param userId 用户ID
	 * @param loginInfo 登陆客户端信息
	 * @throws Exception
	 */
	public int insertLoginInfo(String userId,Map loginInfo)throws Exception;
	
	/**
	 * 更新用户登陆信息
	 * @param userId 用户ID
	 * @param remoteHost 远程主机名
	 * @throws Exception
	 */
	public int updateLoginInfo(String userId,String remoteHost) throws Exception;
	
	/**
	 * 保存session用户
	 * @param session
	 * @param operator 用户信息
	 * @param sysCode 系统代码
	 * @throws Exception
	 */
	public void savaUser2Session(HttpSession session,IOperator operator,String sysCode) throws Exception;
	
	/**
	 * Overload of the session form above that takes the whole request and only the system code; no
	 * operator is passed, so an implementation has to obtain the user itself.
	 */
	public void savaUser2Session(HttpServletRequest request,String sysCode)throws Exception;
	/**
	 * Takes the user as an untyped Map rather than an IOperator, so its keys are a contract
	 * between caller and implementation.
	 */
	public void savaUser2Session(HttpServletRequest request,Map userInfo)throws Exception;
	
	/**
	 * 获取用户信息
	 * @param sysCode 系统代码
	 * @param dto 含操作员或登录号（loginaccount）的数据
	 */
	public IOperator getUserInfo(String sysCode,IDTO dto);
	
}
