/*
 * Backs web-service security with database lookups through one shared IDAO: operator login,
 * password change and check, and a call audit log. getOperatorByLoginID loads the operator row,
 * hashes the supplied password with MD5 salted by the operator id when required, and sets a check
 * result and message; on success it adds unit and organisation names. updateOperatorPW and
 * PWcheckByOperID compare against the stored password, hashed or plain depending on the row's
 * PWENCRYPT flag, and MD5 is their common hashing step. The log methods clear, write and count
 * FW_LOG4WEBSERVICE rows.
 */
package cn.draridex.framework.service.webservice;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.service.webservice.jkws.JkwsOperatorService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class WsSecurityInfo implements IWsSecurityInfo {
    /**
     * Set once by the constructor and used for every query in this class.
     */
    IDAO commDAO;
    private static Logger logger = Logger.getLogger(WsSecurityInfo.class);

    public WsSecurityInfo(IDAO commDAO) {
        this.commDAO = commDAO;
    }

    /**
     * 登陆验证
     *
     * @param OperLoginID
     * @param pw
     * @return
     */
    public IOperator getOperatorByLoginID(String OperLoginID, String pw) {
        
        JkwsOperatorService operator = null; 
        List<Map<String, Object>> rst;
        operator = new JkwsOperatorService();
        
        String dbpw = "";
        String operid = "";
        String ifvalid = "";
        String pwencrypt = "";
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("OperLoginID", OperLoginID);
            // Looks the operator up by login id; only the first returned row is used.
            rst = commDAO.select("FW_CONFIG.FW_WSOPERATOR_Q", paramsMap);
            if (rst.size() > 0) {
                Map<String, Object> map = rst.get(0);
                operator.setOperID((String) map.get("OPERID"));
                operator.setLoginID((String) map.get("LOGINID"));
                // Numeric columns are turned into text through Number.toString and a null stays
                // null, so a numeric 1001 gives "1001".
                operator.setOperUnitID(map.get("OPERUNITID")==null?null:((Number) map.get("OPERUNITID")).toString()); 
                operator.setOperType((String) map.get("OPERTYPE"));
                operator.setOperType2((String) map.get("YWLB"));
                operator.setOperName((String) map.get("OPERNAME"));
                operator.setBAE001((String) map.get("BAE001"));
                operator.setAAE100((String) map.get("AAE100"));
                operator.setPWENCRYPT((String) map.get("PWENCRYPT"));
                operator.setPWMODIFIED((String) map.get("PWMODIFIED"));
                operator.setAAB001(map.get("AAB001")==null?null:((Number) map.get("AAB001")).toString()); 
                operator.setAAB999((String) map.get("AAB999"));
                operator.setPOSITION((String) map.get("POSITION"));
                operator.setLoginFail(map.get("LOGINFAIL")==null?null:((Number) map.get("LOGINFAIL")).toString()); 
                operator.setLoginTime(map.get("LOGINTIME")==null?null:((Number) map.get("LOGINTIME")).toString()); 
                operator.setLoginStatus(false);
                // 数据是否有效
                dbpw = (String) map.get("PASSWORD");
                ifvalid = (String) map.get("AAE100");
                pwencrypt = (String) map.get("PWENCRYPT");
                // String.valueOf turns a null OPERID into the text "null", which then salts the
                // hash.
                operid = String.valueOf(map.get("OPERID"));   
                //是否加密
                String encrypt = ConfUtil.getSysParam("LOGIN_ENCRYPT", "1");
                if("0".equals(encrypt)){//手工判断是否加密
                	if((pwencrypt+"").equals("1")){
                		pw = MD5(operid, pw);
                	}
                }else{
                	pw = MD5(operid, pw);
                }
                // 密码是否正确
                if (!((dbpw+"").equals((pw+"")))) {
                    operator.setCheckResult(false);
                    operator.setCheckMsg("用户名：" + OperLoginID + " 不存在或是密码错误!");
                    logger.debug(operator.getCheckMsg());
                } else {
                    operator.setCheckResult(true);
                    operator.setCheckMsg("校验通过,登录成功!");
                    logger.debug(operator.getCheckMsg());
                }
                // 是否可用:AAE100=1表示有效，其它表示无效
                if (!(ifvalid+"").equals("1")) {
                    operator.setCheckResult(false);
                    operator.setCheckMsg("用户名：" + OperLoginID + " 已经过期!");
                    logger.debug(operator.getCheckMsg());
                }
                map = null;
                // 查询操作员所在的部门名称和Orgname
                if (operator.getCheckResult()) {
                    operator.setOperUnitName(getOperUnitName(operator.getOperUnitID()));
                    operator.setOrgName(getOrgName(operator.getBAE001()));
                }
                

            } else {
                // An unknown login id gets the same message as a wrong password.
                operator.setCheckResult(false);
                operator.setCheckMsg("用户名：" + OperLoginID + " 不存在或是密码错误!");
                logger.debug(operator.getCheckMsg());
            }
        } catch (Exception e) {
            throw new AppException("登录服务异常(SecurityInfo.getOperatorByLoginID)", e.getCause(), "OperLoginID=" + OperLoginID);
        }
        rst = null;
        return operator;
    }

    /**
     * Returns "" without querying when the id is empty, and otherwise the first row's
     * OPERUNITNAME, or "" when no row matches.
     */
    private String getOperUnitName(String OperUnitID) {
        List<Map<String, Object>> rst;
        String OperUnitName = "";
        try {
            if(Util.isEmpty(OperUnitID)) return OperUnitName;
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("OperUnitID", OperUnitID);
            rst = commDAO.select("FW_SECURITY.FW_OPERATEUNIT_q", paramsMap);
            if (rst.size() > 0) {
                Map<String, Object> map = rst.get(0);
                OperUnitName = (String) map.get("OPERUNITNAME");
                map = null;
            }
        } catch (Exception e) {
            throw new AppException("登录服务异常(SecurityInfo.getOperUnitName)", e
                    .getCause(), "OperUnitID=" + OperUnitID);
        }
        rst = null;
        return OperUnitName;
    }

    /**
     * Unlike getOperUnitName, this queries even when BAE001 is empty; it returns the first row's
     * ORGNAME or "".
     */
    private String getOrgName(String BAE001) {
        List<Map<String, Object>> rst;
        String OrgName = "";
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("BAE001", BAE001);
            rst = commDAO.select("FW_SECURITY.FW_SYSORG_q", paramsMap);
            if (rst.size() > 0) {
                Map<String, Object> map = rst.get(0);
                OrgName = (String) map.get("ORGNAME");
                map = null;
            }
        } catch (Exception e) {
            throw new AppException("登录服务异常(SecurityInfo.getOrgName)", e,
                    "BAE001=" + BAE001);
        }
        rst = null;
        return OrgName;
    }

    /**
     * 更新操作员密码
     *
     * @param OperID:操作员ID
     * @param oldPassword:原密码
     * @param PW    :密码
     * @return 更新的记录数
     * @throws AppException
     */
    public int updateOperatorPW(String OperID, String oldPassword, String PW) {
        // The new password is always hashed and stored with PWENCRYPT=1 and PWMODIFIED=1, whatever
        // form the old one had.
        int rtn = 0;
        try {
            String encrypt = MD5(OperID, PW);
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("OperID", OperID);
            // The old password is verified only when one is supplied; an empty oldPassword skips
            // the check and goes straight to the update.
            if (!Util.isEmpty(oldPassword)) {
                Map<String, Object> userInfoMap = new HashMap<String, Object>();
                // The statement namespace follows Environment.DBtype: empty gives FW_SECURITY,
                // otherwise "COMM" plus the type, so "ORA" gives "COMMORA.FW_OPERATOR_q".
                if("".equals(Environment.DBtype)){
                	userInfoMap  = (Map<String, Object>) this.commDAO.selectOne("FW_SECURITY.FW_OPERATOR_q", paramsMap);
                }else{
                	userInfoMap  = (Map<String, Object>) this.commDAO.selectOne("COMM"+Environment.DBtype+".FW_OPERATOR_q", paramsMap);
                }
                String oldPw = (String) userInfoMap.get("PASSWORD");
                String isEncrypt = (String) userInfoMap.get("PWENCRYPT");
                // The old password is hashed before comparing only when the stored row says its
                // password is hashed.
                if ("1".equals(isEncrypt)) {
                    String enOldPw = MD5(OperID, oldPassword);
                    if (!enOldPw.equals(oldPw)) {
                        throw new AppException("您填写的原密码错误!");
                    }
                } else {
                    if (!oldPassword.equals(oldPw)) {
                        throw new AppException("您填写的原密码错误!");
                    }
                }
            }
            paramsMap.put("PWENCRYPT", "1");
            paramsMap.put("PASSWORD", encrypt);
            paramsMap.put("PWMODIFIED", "1");
            rtn = commDAO.update("FW_SECURITY.FW_OPERATOR_u", paramsMap);
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw new AppException("更新操作员密码出现异常", e, OperID);
        }
        return rtn;
    }

    /**
     * Md5加密
     *
     * @param OperID 操作员ID
     * @param PW     要加密的字符串
     * @return String 加密后的字符串
     * @throws AppException
     */

    public String MD5(String OperID, String PW) {
        String Encrypt = "";
        String tem = "";
        if (PW == null) {
            throw new AppException("密码不能为空");
        }
        // The operator id is prefixed to the trimmed password, so OperID "7" and PW " ab " hash
        // the text "7ab".
        tem = OperID + PW.trim();
        if (PW.length() == 0) {
            throw new AppException("密码不能为空");
        }
        try {
            // getBytes uses the platform default charset, so non-ASCII passwords hash according to
            // that setting.
            byte[] defaultBytes = tem.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(defaultBytes);
            byte messageDigest[] = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Integer.toHexString adds no leading zero, so a byte 0x0A contributes "a"; stored
                // hashes are compared in this same form.
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            Encrypt = hexString.toString();
        } catch (Exception e) {
            throw new AppException("密码加密出现异常(SecurityInfo.MD5)", e, "OperID=" + OperID);
        }
        return Encrypt;
    }

    /**
     * 密码校验
     * @param OperID:操作员ID
     * @param PW:入参密码
     * @return true :校验通过<br>
     *     return false :校验不通过
     * @throws AppException
     */
    public boolean PWcheckByOperID(String OperID, String PW) {
        // Returns true only when the first row's password matches; no row or a mismatch gives
        // false.
        List<Map<String, Object>> rst;
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("OperID", OperID);
            rst = new ArrayList<Map<String, Object>>();
            // Uses the same DBtype-based choice of statement namespace as updateOperatorPW.
            if("".equals(Environment.DBtype)){
            	rst = commDAO.select("FW_SECURITY.FW_OPERATOR_q", paramsMap);
            }else{
            	rst = commDAO.select("COMM"+Environment.DBtype+".FW_OPERATOR_q", paramsMap);
            }            
            String PWENCRYPT = "";
            String PASSWORD = "";
            String temp = "";
            if (rst.size() > 0) {
                Map<String, Object> map = rst.get(0);
                PWENCRYPT = (String) map.get("PWENCRYPT");
                PASSWORD = (String) map.get("PASSWORD");
                // A PWENCRYPT of "1" means the stored value is an MD5 hash, so the input is hashed
                // with the operator id before comparing; otherwise both are compared as plain
                // text.
                if (PWENCRYPT.equals("1")) {
                    temp = MD5(OperID, PW);
                    if (temp.equals(PASSWORD)) {
                        return true;
                    }
                } else {
                    if (PASSWORD.equals(PW)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            throw new AppException("校验密码出现异常(SecurityInfo.PWcheckByOperID)", e,
                    "OperID=" + OperID);
        }
        rst = null;
        return false;

    }

    /**
    * 清除WS审计日志
    * @return
    */
   public boolean deleteWSLog() {
       try {
           // Passes no parameters, so which rows go is decided entirely by the FW_LOG4WEBSERVICE_D
           // statement.
           commDAO.delete("FW_SECURITY.FW_LOG4WEBSERVICE_D", null);
       } catch (Exception e) {
           throw new AppException("校验出现异常(WsSecurityInfo.deleteWSLog)", e, "");
       }
       return false;
   }
   
   /**
    * 插入WS审计日志
    * @param paramsMap
    * @return
    */
   public boolean insertWSLog(Map paramsMap) {
       try {
       	// Hands the caller's map to the FW_LOG4WEBSERVICE_I statement; any failure becomes an
       	// AppException.
       	commDAO.select("FW_SECURITY.FW_LOG4WEBSERVICE_I", paramsMap);
       } catch (Exception e) {
           throw new AppException("校验出现异常(WsSecurityInfo.insertWSLog)", e, "");
       }
       return false;
   } 
   
   /**
    * 判断小时内都调用了多少次
    * @param paramsMap
    * @return
    */
   public int checkWSLog(Map paramsMap) {
	   // Counts log rows for one MACHINEIP whose CREATETIME, parsed as yyyy-MM-dd HH24:mi:ss, is
	   // later than SYSDATE minus HOUR/24 days, so HOUR "2" covers the last two hours.
	   try {
           String MACHINEIP = (String)paramsMap.get("MACHINEIP");
           String  createTime = (String)paramsMap.get("CREATETIME");            
           // HOUR must be an integer string; a missing HOUR becomes "null", parseInt throws, and
           // the error comes back as an AppException.
           int  hourAgo = Integer.parseInt(((String)paramsMap.get("HOUR") + ""));
           String sql  = "select count(1) as COUNT from FW_LOG4WEBSERVICE WHERE ";
           StringBuffer whereCls = new StringBuffer(sql);
           //单引号转义，防止拼接SQL被注入
           whereCls.append(" MACHINEIP='").append(MACHINEIP == null ? null : MACHINEIP.replace("'", "''")).append("'")
           		   .append(" and   to_date(CREATETIME,'yyyy-MM-dd HH24:mi:ss') > SYSDATE - ")
           		   .append(hourAgo).append(" /24.0 ");         
           List list  = this.commDAO.querySQL(whereCls.toString());
           // The count is read from the COUNT column of the first row by going through its text
           // form.
           return Integer.parseInt((((Map)list.get(0)).get("COUNT") + ""));
       } catch (Exception e) {
           throw new AppException("校验出现异常(WsSecurityInfo.checkWSLog)", e, "");
       }    
   }
}
