/*
 * Carries the logged-in operator's details and the outcome of a login or check as plain fields, on
 * top of OperatorAbstract. Nothing here computes or validates a value. Most setters store their
 * argument unchanged, and each getter returns its stored field, so callers fill the object first
 * and read it later. The two boolean flags, check result and login status, read false until they
 * are set.
 */
package cn.draridex.framework.service.webservice.jkws;

import cn.draridex.framework.comm.iface.OperatorAbstract;

import java.util.List;

/**
 * Fields keep their capitalised names, and most accessors echo them, but some differ.
 * getCheckResult/setCheckResult use the CHECKRESULT field and getCheckMsg/setCheckMsg use
 * CHECKMSG, so a search by field name misses these accessors.
 */
public class JkwsOperatorService extends OperatorAbstract {
	
	//快捷菜单列表
	private List ShortCutMenus;

	//菜单权限ID列表
	private List Menus;
	//基础权限值列表
	private List Rights;
	//风格ID
	private String InterFaceStyle;
	//操作员ID
    private String OperID;
    //操作员登录ID
    private String LoginID;
    //操作员所属单位ID
    private String OperUnitID;
    //操作员所属单位名称
    private String OperUnitName;
    //所属机构类型编码
    private String OperType;
    //所属机构类型编码
    private String OperType2;
    //操作员姓名
    private String OperName;
    //业务代码
	private String BAE001;
    //业务名称
    private String OrgName;
    //招标单位ID(本系统所属单位ID)
    private String AAB001;
    //招标单位名称(本系统所属单位名称)
    private String AAB999;
    //登录用户ID
    private String AAC001;
    //用户密码值
    private String AAC002;
    //当前流程环节状态编号
    private String AAE100;
    //操作结果
    private boolean CHECKRESULT = false;
    //加密后的密码
    private String PWENCRYPT;
    //是否需修改过密码
    private String PWMODIFIED;
    //操作信息
    private String CHECKMSG;
    //职位
    private String POSITION;
    //用户登陆状态
    private boolean LoginStatus;
    //用户登陆状态信息编码
    private String LoginStatusMsg;
    //登录失败提示
    private String LoginFail;
    //登录时间
    private String LoginTime;
	
	public String getLoginFail() {
		return LoginFail;
	}

	public String getLoginTime() {
		return LoginTime;
	}

	public String getOperID(){
		return OperID;
	}
	
	public String getLoginID(){
		return LoginID;
	}
	
	public String getOperUnitID(){
		return OperUnitID;
	}
	
	public String getOperUnitName(){
		return OperUnitName;
	}
	
	public String getOperType(){
		return OperType;
	}
	
	public String getOperType2(){
		return OperType2;
	}
	
	public String getOperName(){
		return OperName;
	}
	
	public String getBAE001(){
		return BAE001;
	}

	public String getOrgName(){
		return OrgName;		
	}

	public String getAAB001(){
		return AAB001;
	}

	public String getAAB999(){
		return AAB999;
	}

	public String getAAC001(){
		return AAC001;
	}

	public String getAAC002(){
		return AAC002;
	}

	public String getAAE100(){
		return AAE100;
	}
	
	public String getPOSITION(){
		return POSITION;
	}

	/**
	 * Returns false until setCheckResult is called, because the field is initialised to false.
	 */
	public boolean getCheckResult(){
		return CHECKRESULT;
	}

	public String getCheckMsg(){
		return CHECKMSG;
	}

	/**
	 * Returns the same list object that setMenus stored, not a copy, so changes through either
	 * reference are shared.
	 */
	public List getMenus(){
		return Menus;
	}

	/**
	 * Returns the list object stored by setRights itself, with the same sharing as the menus list.
	 */
	public List getRights(){
		return Rights;
	}

	public String getInterFaceStyle(){
		return InterFaceStyle;
	}	
	
	public List getShortCutMenus(){
		return ShortCutMenus;
	}

	public String getPWENCRYPT(){
		return PWENCRYPT;
	}

	public String getPWMODIFIED(){
		return PWMODIFIED;
	}

	/**
	 * Returns false until setLoginStatus is called, because a boolean field defaults to false.
	 */
	public boolean getLoginStatus(){
		return LoginStatus;
	}
	
	public String getLoginStatusMsg(){
		return LoginStatusMsg;
	}

	/**
	 * Keeps a reference to the caller's list rather than copying it.
	 */
	public void setMenus(List ms){
		this.Menus = ms;
	}

	public void setRights(List rts){
		this.Rights = rts;
	}

	public void setInterFaceStyle(String styleID){
		this.InterFaceStyle = styleID;
	}	
	
	public void setShortCutMenus(String msID){
	}

	public void setOperID(String OperID){
		this.OperID = OperID;
	}

	public void setLoginID(String LoginID){
		this.LoginID = LoginID;
	}
	
	public void setOperUnitID(String UnitID){
		this.OperUnitID = UnitID;
	}

	public void setOperUnitName(String UnitName){
		this.OperUnitName = UnitName;
	}

	public void setOperType(String OperType){
		this.OperType = OperType;
	}

	public void setOperType2(String OperType2){
		this.OperType2 = OperType2;
	}

	public void setOperName(String OperName){
		this.OperName = OperName;
	}

	public void setBAE001(String BAE001){
		this.BAE001 = BAE001;
	}

	public void setOrgName(String OrgName){
		this.OrgName = OrgName;		
	}

	public void setAAC001(String AAC001){
		this.AAC001 = AAC001;
	}

	public void setAAC002(String AAC002){
		this.AAC002 = AAC002;
	}

	public void setAAB001(String AAB001){
		this.AAB001 = AAB001;
	}

	public void setAAB999(String AAB999){
		this.AAB999 = AAB999;
	}

	/**
	 * Pairs with setCheckMsg: the flag gives the outcome, and CHECKMSG carries the text that
	 * explains it.
	 */
	public void setCheckResult(boolean CHECKRESULT){
		this.CHECKRESULT = CHECKRESULT;
	}

	public void setCheckMsg(String CHECKMSG){
		this.CHECKMSG = CHECKMSG;
	}

	public void setAAE100(String AAE100){
		this.AAE100 = AAE100;
	}

	public void setPWENCRYPT(String PWENCRYPT){
		this.PWENCRYPT = PWENCRYPT;
	}

	public void setPWMODIFIED(String PWMODIFIED){
		this.PWMODIFIED = PWMODIFIED;
	}

	public void setPOSITION(String POSITION){
		this.POSITION = POSITION;
	}
	
	public void setLoginStatus(boolean LoginStatus){
		this.LoginStatus = LoginStatus;
	}

	public void setLoginStatusMsg(String LoginStatusMsg){
		this.LoginStatusMsg = LoginStatusMsg;
	}

	/**
	 * The parameter differs from the field LoginFail only by case, so the unqualified assignment
	 * targets the field.
	 */
	public void setLoginFail(String loginFail) {
		LoginFail = loginFail;
	}

	/**
	 * Stores the time as text in whatever format the caller supplies, since nothing here parses
	 * it.
	 */
	public void setLoginTime(String loginTime) {
		LoginTime = loginTime;
	}
	
	public String getZzzdId(){
		return null;
	}

	public void setZzzdId(String zzzdId){
		
	}
	
	public boolean getHasOperInTable(){
		return false;
	}

	public void setHasOperInTable(boolean hasOperInTabel){
		
	}
	
}
