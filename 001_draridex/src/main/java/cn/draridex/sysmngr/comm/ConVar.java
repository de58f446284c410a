/*
 * Holds string codes used as shared constants: the session key under which the logged-in operator
 * is stored, paired yes/no codes, several groups of type codes, and two enums whose constants
 * carry a code and a label. AthorityFilterHelper and AutoSetUserAdapterFilter read
 * LOGIN_SESSION_ID to find the operator, and AthorityFilterHelper compares the operator's flag
 * against PWMODIFIED_YES. getBakDB is the only method that reads configuration.
 */
package cn.draridex.sysmngr.comm;

import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

public class ConVar {
	/**
	 * AthorityFilterHelper and AutoSetUserAdapterFilter both treat any non-null value under this
	 * key as a logged-in IOperator, so changing the key makes sessions stored under the old key
	 * look logged out to both filters.
	 */
	public static final String LOGIN_SESSION_ID = "OPERATOR";
	/**
	 * Every _YES/_NO pair in this class uses "1" for yes and "2" for no, while YESORNO below uses
	 * "0" for NO, so a value from one family must not be tested against the other.
	 */
	public static final String LOGINMORETIMES_YES = "1";
	public static final String LOGINMORETIMES_NO = "2";
	
	public static final String DEFAULTPASSWORD = "DEFAULTPASSWORD";
	
	public static final String CHECKIMAGE_SB_YES = "1";
	public static final String CHECKIMAGE_SB_NO = "2";
	
	public static final String CHECKIMAGE_YY_YES = "1";
	public static final String CHECKIMAGE_YY_NO = "2";
	
	public static final String CHECKIMAGE_GR_YES = "1";
	public static final String CHECKIMAGE_GR_NO = "2";
		
	public static final String CHECKIMAGE_DW_YES = "1";
	public static final String CHECKIMAGE_DW_NO = "2";
	
	public static final String JBDWLX_JBKS = "1";
	public static final String JBDWLX_CJDW = "2";
	public static final String JBDWLX_CBDW = "3";
	public static final String JBDWLX_DDYY = "4";
	public static final String JBDWLX_DDYD = "5";
	
	public static final String CZYLB_CJGLY = "1";
	public static final String CZYLB_XTGLY = "2";
	public static final String CZYLB_PTCZY = "3";
	
	public static final String JSLB_PTJS = "1";
	public static final String JSLB_FPJS = "2";
	
	public static final String QXLX_CDQX = "1";
	public static final String QXLX_LCQX = "2";
	
	public static final String CZYRCLX_JBKSCZY = "1";
	public static final String CZYRCLX_CJDWCZY = "2";
	public static final String CZYRCLX_CBDWCZY = "3";
	public static final String CZYRCLX_DDYYCZY = "4";
	public static final String CZYRCLX_DDYDCZY = "5";
	public static final String CZYRCLX_CBRCZY = "6";
	
	public static final String SQSJLX_JSSQ = "1";
	public static final String SQSJLX_PTCZYSQ = "2";
	public static final String SQSJLX_GLYSQ = "3";
	public static final String SQSJLX_QXSX = "4";
	public static final String SQSJLX_QXSHIX = "5";
	public static final String SQSJLX_JSSX = "6";
	public static final String SQSJLX_JSSHIX = "7";
	public static final String SQSJLX_JSQXSC = "8";
	public static final String SQSJLX_QXFZ = "9";
	
	public static final String TCDLLB_NORMAL = "1";
	public static final String TCDLLB_TIMEOUT = "2";
	public static final String TCDLLB_FORCE = "3";

	public static final String ZXZLB_XTGL = "1";//系统管理
	public static final String ZXZLB_BXGX = "2";//表形概要
	public static final String ZXZLB_CWJK = "3";//错误监控

	public static final String PWENCRYPT_YES = "1";
	public static final String PWENCRYPT_NO = "2";

	/**
	 * The password check accepts only this exact value; "2", null or any other value counts as not
	 * changed and keeps the operator on the reset page.
	 */
	public static final String PWMODIFIED_YES = "1";
	public static final String PWMODIFIED_NO = "2";
	
	public static final String LOGINTYPE_HIS = "1";
	public static final String LOGINTYPE_OSS = "2";
	public static final String LOGINTYPE_SYS = "3";
	
	/**
	 * This group starts at "0", unlike the other code groups here, which start at "1".
	 */
	public static final String SHZT_WSH = "0";
	public static final String SHZT_SHTG = "1";
	public static final String SHZT_SHBTG = "2";
	
	/**
	 * Returns the BAK_DB parameter, or "" whenever Util.isEmpty judges the looked-up value empty,
	 * so callers never get that empty value back as is.
	 */
	public static String getBakDB(){
		String bakDB = ConfUtil.getParam("BAK_DB");
		if(Util.isEmpty(bakDB)){
			return "";
		}
		return bakDB;
	}

    /**
     * 操作员及机构管理操作事件编码
     */
    public enum Event4OperType {
        // 事件编码如下:
        CJCZY("1","创建操作员"),
        XGMM("2","修改密码"),
        MMCZ("3","密码重置"),
        CZYZX("4","操作员注销"),
        CZYFZX("5","操作员反注销"),
        JBDWZX("6","经办单位注销"),
        JBDWFZX("7","经办单位反注销"),
        CZYZLXG("8","操作员资料修改"),
        JBDWZLXG("9","经办单位资料修改"),
        XTJGZLXG("10","系统机构资料修改"),
        XTPZCSBG("11","系统配置参数变更"),
        JBDWCJ("12","经办单位创建"),
        XTJGCJ("13","系统机构创建");

    	/**
    	 * code holds the event number as a string, "1" through "13" in declaration order, and desc
    	 * holds the label; both are set once per constant.
    	 */
    	public final String code;
    	public final String desc;
    	Event4OperType(String code,String desc){
    		this.code = code;
    		this.desc = desc;
    	}
    }
    
    /**
	 * 是非
	 */
	public static enum YESORNO{
		YES("1","是"),NO("0","否");
		
		public String code;
		public String name;
		
		private YESORNO(String code,String name){
			this.code = code;
			this.name=name;
		}
		
		public String getCode(){
			return this.code;
		}
		
		/**
		 * Returns the code instead of the constant name, so String.valueOf(YES) or concatenation
		 * yields "1" and NO yields "0", not "YES"/"NO".
		 */
		@Override
		public String toString(){
			return this.code;
		}
	}
}
