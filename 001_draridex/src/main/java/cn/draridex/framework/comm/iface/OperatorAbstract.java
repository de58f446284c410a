package cn.draridex.framework.comm.iface;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 抽象基类 所有实现者的公共行为
 *
 */
public abstract class OperatorAbstract implements IOperator {
    /**
     * Keep this value unchanged so previously serialized instances of subclasses still
     * deserialize.
     */
    private static final long serialVersionUID = -4019247807731281626L;

    /**
     * 内码
     * @return
     */
	public  String getOperID(){
		// Every getter here returns an empty string, false or an empty list, and every setter
		// ignores its argument. A subclass must override both halves of a pair, or a value it sets
		// is silently lost.
		return "";
	}

    /**
     * 登录号
     * @return
     */
	public  String getLoginID(){
		return "";
	}

    /**
     * 机构内码
     * @return
     */
	public  String getOperUnitID(){
		return "";
	}

	public  String getOperUnitName(){
		return "";
	}

    /**
     * 说明。操作员级别，用于代表类别。
     * @return
     */
	public  String getOperType(){
		return "";
	}

	public  String getOperType2(){
		return "";
	}

    /**
     * 操作员名
     * @return
     */
	public  String getOperName(){
		return "";
	}

    /**
     * 机构代码
     * @return
     */
	public String getBAE001(){
		return "";
	}

    /**
     * 机构名称
     * @return
     */
	public String getOrgName(){
		return "";
	}

    /**
     * 说明。个人编号。
     * @return
     */
	public String getAAC001(){
		return "";
	}

    /**
     * 说明。 公民身份证号码。
     * @return
     */
	public String getAAC002(){
		return "";
	}

    /**
     * 说明。用人单位编号。
     * @return
     */
	public String getAAB001(){
		return "";
	}

    /**
     * 说明。 单位所属街道。
     * @return
     */
	public String getAAB999(){
		return "";
	}

    /**
     * 说明。 密码是否加密
     * @return
     */
	public String getPWENCRYPT(){
		return "";
	};

    /**
     * 说明。 密码是否修改
     * @return
     */
	public String getPWMODIFIED(){
		return "";
	};

    /**
     * 说明。 岗位
     * @return
     */
	public String getPOSITION(){
		return "";
	};

    /**
     * 说明。 联网查询
     * @return
     */
	public String getAAE100(){
		return "";
	};

    /**
     * 质检检查结果
     * @return
     */
	public boolean getCheckResult(){
		// Defaults to false, meaning the quality check has not passed.
		return false;
	}

    /**
     * 质检检查信息
     * @return
     */
	public String getCheckMsg(){
		return "";
	}

    /**
     * 用户登录状态
     * @return
     */
	public boolean getLoginStatus(){
		// Defaults to false, meaning the user is not logged in.
		return false;
	}

    /**
     * 用户登录状态信息
     * @return
     */
	public String getLoginStatusMsg(){
		return "";
	}

    /**
     * 菜单树 list<Map<String,String>>
     * @return
     */
	public List getMenus(){
		// Collections.EMPTY_LIST is shared and immutable, so adding to it throws
		// UnsupportedOperationException. Callers must copy it before modifying.
		return Collections.EMPTY_LIST;
	}

    /**
     * 用户访问权限 list<Sting["method"]>
     * @return
     */
	public List getRights(){
		// Same shared immutable empty list as getMenus.
		return Collections.EMPTY_LIST;
	}

    /**
     * 用户界面风格
     * @return
     */
	public String getInterFaceStyle(){
		return "";
	}

    /**
     * 常用菜单
     * @return
     */
	public List getShortCutMenus(){
		return Collections.EMPTY_LIST;
	}

    /**
     * 登录失败提示信息 -根据配置判断
     * @return
     */
	public String getLoginFail(){
		return "";
	}

    /**
     * 提示上次登录时间信息 -根据配置判断
     * @return
     */
	public String getLoginTime(){
		return "";
	}

	public String getZzzdId(){
		return "";
	}

    /**
     * 设置内码
     */
	public void setOperID(String OperID){};

    /**
     * 设置登录号
     */
	public void setLoginID(String LoginID){};

    /**
     * 设置机构内码
     * @param UnitID
     */
	public void setOperUnitID(String UnitID){};

    /**
     * 设置机构名称
     * @param UnitName
     */
	public void setOperUnitName(String UnitName){};

    /**
     * 设置操作员级别
     * @param OperType
     */
	public void setOperType(String OperType){};


    /**
     * 设置操作员级别2
     * @param OperType2
     */
    public void setOperType2(String OperType2) {}

    /**
     * 设置操作员名
     * @param OperName
     */
	public void setOperName(String OperName){};

    /**
     * 设置机构代码
     * @param OrgCode
     */
	public void setBAE001(String OrgCode){};

    /**
     * 设置机构名称
     * @param OrgName
     */
	public void setOrgName(String OrgName){};

    /**
     * 设置个人编号
     * @param AAC001
     */
	public void setAAC001(String AAC001){};

    /**
     * 设置公民身份证号码。
     * @param AAC002
     */
	public void setAAC002(String AAC002){};

    /**
     * 设置用人单位编号。
     * @param AAB001
     */
	public void setAAB001(String AAB001){};

    /**
     * 设置 单位所属街道
     * @param AAB999
     */
	public void setAAB999(String AAB999){};

    /**
     * 设置密码是否加密
     * @param PWENCRYPT
     */
	public void setPWENCRYPT(String PWENCRYPT){};

    /**
     * 设置密码是否修改
     * @param PWMODIFIED
     */
	public void setPWMODIFIED(String PWMODIFIED){};

    /**
     * 设置岗位
     * @param POSITION
     */
	public void setPOSITION(String POSITION){};

     /**
      * 联网查询版本
      * @param AAE100
      */
	public void  setAAE100(String AAE100){};

    /**
     * 质检检查结果
     * @param CHECKRESULT
     */
    public void setCheckResult(boolean CHECKRESULT){}

    /**
     * 质检检查信息
     * @param CHECKMSG
     */
    public void setCheckMsg(String CHECKMSG){}

    /**
     * 设置用户登录状态
     * @param status
     */
    public void setLoginStatus(boolean status){}

    /**
     * 设置用户登录状态信息
     * @param Msg
     */
    public void setLoginStatusMsg(String Msg){}

    /**
     * 设置常用菜单
     * @param msID
     */
	public void setShortCutMenus(String msID){}

    /**
     * 设置风格
     * @param styleID
     */
	public void setInterFaceStyle(String styleID){}

    /**
     * 设置权限菜单
     * @param rts
     */
	public void setRights(List rts){}
    /**
     * 设置菜单
     * @param ms
     */
    public void setMenus(List ms){}

    /**
     * 设置登录失败提示、
     * @param LoginFail
     */
    public void setLoginFail(String LoginFail){}

    /**
     * 设置登录时间提示、
     * @param LoginTime
     */
    public void setLoginTime(String LoginTime){}

    /**
     * No-op like the other setters, so getZzzdId keeps returning an empty string.
     */
    public void setZzzdId(String zzzdId){}

    /**
     * 返回不进行拦截
     * @return
     */
    public boolean getHasOperInTable() {
        // Defaults to false, meaning the request is not intercepted.
        return false;
    }

    /**
     * 返回不进行拦截
     * @param hasOperInTabel
     */
    public void setHasOperInTable(boolean hasOperInTabel) {
    }

    /**
     * super.clone() throws CloneNotSupportedException unless the runtime class implements
     * Cloneable. The copy is shallow, so any lists a subclass holds end up shared between the
     * copies.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Set getActRights() {
        // Unlike the getters above, this returns null rather than an empty collection, so callers
        // must check for null.
        return null;
    }

    @Override
    public void setActRights(Set rights) {
    }

    @Override
    public Set<?> getRightSet() {
        // Returns null, not an empty set.
        return null;
    }

    @Override
    public void setRightSet(Set<?> rightSet) {
        
    }

    @Override
    public String getMessageRemind() {
        // Returns null, not an empty string.
        return null;
    }
    
    @Override
    public String getMainPageStyle(){
        // Returns null, not an empty string.
        return null;
    }
 
    @Override
    public void setMessageRemind(String messageRemind) {
    }
    @Override
    public void setMainPageStyle(String mainPageStyle) {
    }

    @Override
    public void setAjaxAdapterRights(List AjaxAdapterRights) {
        
    }

    @Override
    public List getAjaxAdapterRights() {
        // Returns null, not an empty list.
        return null;
    }
}
