/*
 * Declares raw SQL access against data sources. It returns paged rows as String arrays, optionally
 * filtered by DynDictWhere, and also supplies row counts and map-shaped query results. Dynamic
 * dictionaries come back as nested string maps keyed by data source id and dictionary name.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.dao.DynDictWhere;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 数据操作接口</p>
 */
public interface IDataSourceDAO {

    /**
     * DTO参数键值
     */
    public static final String DS = "ds";

    /**
     * start and limit pick a window of rows. getCount takes the same SQL and filter, so the total
     * needed for paging can come from it.
     */
    List<String[]> getData(String sql, int start, int limit) throws AppException;

    List<String[]> getData(String sql, DynDictWhere where, int start, int limit)
            throws AppException;

    Long getCount(String sql) throws AppException;

    Long getCount(String sql, DynDictWhere where) throws AppException;

    List<Map<String, Object>> getQuerySQLResult(String query, String param) throws AppException;

    List<Map<String, Object>> getQuerySQLResult(String querySQL) throws AppException;

    /**
     * 获取动态字典内容
     * @param ds :数据源ID
     * @param dictName ：字典名称
     * @exception AppException
     */
    Map<String, Map<String, String>> getDynDict(String ds, String dictName) throws AppException;

    /**
     * Same lookup as the name-based overload, except that the dictionary is selected by a prebuilt
     * DynDictWhere, such as one returned by IDictWhereService.
     */
    Map<String, Map<String, String>> getDynDict(String ds, DynDictWhere where) throws AppException;

    /**
     * 获取可用的字典名称
     * @param ds :数据源ID
     * @exception AppException
     */
    Map<String, Map<String, String>> getDynDict(String ds) throws AppException;

}
