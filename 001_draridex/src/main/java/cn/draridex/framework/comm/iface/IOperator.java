/*
 * Describes a logged-in operator as a flat bean of getters and setters. It covers identity and
 * unit, organization codes, password state, login status and check results, menus, rights and
 * action rights, and interface preferences. Field names such as AAC001 are used as they stand.
 * Menus, rights and shortcut menus use raw List and Set types, so element types are not checked by
 * the compiler.
 */
package cn.draridex.framework.comm.iface;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 操作员（登录用户），公共行为见OperatorAbstract
 */
public interface IOperator extends Serializable {

	String getOperID();

	String getLoginID();

	String getOperUnitID();

	String getOperUnitName();

	String getOperType();

	String getOperType2();

	String getOperName();

	String getBAE001();

	String getOrgName();

	String getAAC001();

	String getAAC002();

	String getAAB001();

	String getAAB999();

	String getPWENCRYPT();

	String getPWMODIFIED();

	String getPOSITION();

	String getAAE100();

	/**
	 * Paired with getCheckMsg, which carries the text for this result.
	 */
	boolean getCheckResult();

	String getCheckMsg();

	/**
	 * Paired with getLoginStatusMsg for the status text.
	 */
	boolean getLoginStatus();

	String getLoginStatusMsg();

	List getMenus();

	List getRights();

	String getInterFaceStyle();

	List getShortCutMenus();

	String getLoginFail();

	String getLoginTime();

	String getZzzdId();

	void setOperID(String OperID);

	void setLoginID(String LoginID);

	void setOperUnitID(String UnitID);

	void setOperUnitName(String UnitName);

	void setOperType(String OperType);

	void setOperType2(String OperType2);

	void setOperName(String OperName);

	void setBAE001(String OrgCode);

	void setOrgName(String OrgName);

	void setAAC001(String AAC001);

	void setAAC002(String AAC002);

	void setAAB001(String AAB001);

	void setAAB999(String AAB999);

	void setPWENCRYPT(String PWENCRYPT);

	void setPWMODIFIED(String PWMODIFIED);

	void setPOSITION(String POSITION);

	void setAAE100(String AAE100);

	void setCheckResult(boolean CHECKRESULT);

	void setCheckMsg(String CHECKMSG);

	void setLoginStatus(boolean status);

	void setLoginStatusMsg(String Msg);

	/**
	 * Takes a String id, while getShortCutMenus returns a List.
	 */
	void setShortCutMenus(String msID);

	void setInterFaceStyle(String styleID);

	void setRights(List rts);

	void setMenus(List ms);

	void setLoginFail(String LoginFail);

	void setLoginTime(String LoginTime);

	void setZzzdId(String zzzdId);

	/**
	 * Flag recorded on the operator through setHasOperInTable.
	 */
	boolean getHasOperInTable();

	void setHasOperInTable(boolean hasOperInTabel);

	Set getActRights();

	void setActRights(Set rights);

	Set getRightSet();

	/**
	 * Accepts Set<?> while getRightSet returns a raw Set.
	 */
	void setRightSet(Set<?> rightSet);

	String getMessageRemind();

	String getMainPageStyle();

	void setMessageRemind(String messageRemind);

	void setMainPageStyle(String mainPageStyle);

	void setAjaxAdapterRights(List AjaxAdapterRights);

	List getAjaxAdapterRights();
}
