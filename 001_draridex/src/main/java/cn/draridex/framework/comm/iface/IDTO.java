/*
 * Defines the serializable carrier passed to validators, providers and services, holding the
 * operator, a result map, JSON output and key-value access.
 */
package cn.draridex.framework.comm.iface;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>Description: 接口封装请求和响应参数，所有操作以此数据传输对象为载体</p>
 */
public interface IDTO extends Serializable {
    /**
     * DTO参数键值
     */
    public static final String DTO = "dto";

    /**
     * Action对应的功能号
     */
    public static final String FUNCID = "funcID";

    // 当前操作员
    IOperator getUserInfo();

    void setUserInfo(IOperator userInfo);

    // 查询结果集
    Map<String, Object> getData();

    void setData(Map<String, Object> data);

    // JSon格式数据
    StringBuffer getJSONData() throws Exception;

    // 反射取值
    void reflectEntity(Object entity) throws Exception;

    // Map范型取值赋值
    void setValue(String key, Object value);

    /**
     * getValue returns one object for a key, while getValues returns an array, so a key can carry
     * several values.
     */
    Object getValue(String key);

    Object[] getValues(String key);
}
