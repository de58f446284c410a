/*
 * Serves grid pages, counts, free queries and dynamic dictionaries through a web service. Each
 * method fills a SqlDTO with SQL, an optional DynDictWhere, paging and a business type: GLT for
 * grid pages and counts, SQL for free queries, DICT for dictionaries. It hands the SqlDTO to the
 * inherited count, findPage or findUnique, then unpacks the entry named after that business type.
 * The code-keyed overloads fetch configured SQL through ConfUtil, append a where clause and
 * delegate to the SQL-keyed ones. Connection settings are read once into a static field at class
 * initialisation.
 */
package cn.draridex.framework.dao.tags;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.ws.ISqlDTOParam;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.comm.param.WebServiceParam;
import cn.draridex.framework.dao.DynDictWhere;
import cn.draridex.framework.dao.WebServiceDAO;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class GtGltWebServiceDAO extends WebServiceDAO  implements IDataSourceDAO{
    private static final Logger LOGGER = Logger.getLogger(GtGltWebServiceDAO.class);
    private final static boolean isDebugEnabled = LOGGER.isDebugEnabled();
    /**
     * Shared by all instances built with the no-arg constructor; a null value from Environment
     * makes that constructor throw NullPointerException.
     */
    private static WebServiceParam param;
    static{
        param = Environment.getGtGltDataSourceParam();
    }
    public GtGltWebServiceDAO(){
	    super(param.getUri(), param.getNamespace(), param.getOperation(),param.getBeanname());
    }
    public GtGltWebServiceDAO(String uri,String namespace,String operationName){
	super(uri,namespace,operationName);
    }
    @Override
    public Long getCount(String queryString)
	    throws AppException {
	SqlDTO sqlDTO = new SqlDTO();
	sqlDTO.setSql(queryString);
	// Counts set only the SQL and the GLT type, with no page bounds.
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.GLT.getName());
	return super.count(sqlDTO);
    }
    
    @Override
    public List<String[]> getData(String sql, int start, int pageSize)
    throws AppException {
	if (isDebugEnabled) {
	    LOGGER.debug("Glt SQL:"+sql+"\nstart:"+start+",pageSize:"+pageSize);
	}
	SqlDTO sqlDTO = new SqlDTO();
	sqlDTO.setSql(sql);
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.GLT.getName());
	sqlDTO.setStartPage(start);
	sqlDTO.setPageSize(pageSize);
	List<Map<String, Object>> result = super.findPage(sqlDTO);
	// Assumes the reply holds at least one map, with the page stored under the GLT name in the
	// first one.
	Map<String, Object> resMap = result.get(0);
	@SuppressWarnings("unchecked")
	List<String[]> rst = (List<String[]>) resMap.get(ISqlDTOParam.SqlDTOParam.GLT.getName());
	String[] itemStr = null;
	List<String[]> rst2 = new ArrayList<String[]>(rst.size());
	// rows arrive as lists and are converted to string arrays
	for (Object item : rst) {
	    // Only list entries are kept: a page of 3 lists yields 3 arrays, while an entry that is
	    // already a String array is dropped.
	    if (item instanceof List<?>) {
		itemStr = Util.toTypedArray(((List<?>)item).toArray(), String.class);
		rst2.add(itemStr);
	    }
	}
	// Empties the list still held in the response map once its rows are copied.
	rst.clear();
	rst = null;
	return rst2;
    }
    
    @Override
    public List<Map<String, Object>> getQuerySQLResult(String code, String where)
	    throws AppException {
	// Unlike getDynDict, a null code or missing configured SQL here raises AppException instead of
	// returning null.
	if (code == null) {
	    throw new AppException("动态字典不能为空");
	}
	String sqlStr = ConfUtil.getSqlConf(code);// 动态字典SQL
	if (Util.isEmpty(sqlStr)) { 
	    throw new AppException("未获取动态字典"+code+"的配置SQL");
	}
	StringBuffer sql = new StringBuffer(sqlStr);
	// Configured SQL "select a from t" with where "b=1" becomes "select a from t where b=1"; an
	// empty where leaves the SQL as configured.
	if (!"".equals(Util.nvl(where))) {
	    sql.append(" where ").append(where);
	}
	return getQuerySQLResult(sql.toString());
    }
    @Override
    public List<Map<String, Object>> getQuerySQLResult(String sql) throws AppException {
	SqlDTO sqlDTO = new SqlDTO();
	sqlDTO.setSql(sql);
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.SQL.getName());
	sqlDTO.setStartPage(1);
	// NO_ROW_BOUNDS is parsed outside the try, so only failures from findPage are wrapped in
	// AppException.
	sqlDTO.setPageSize(Integer.parseInt(Environment.NO_ROW_BOUNDS));
	try {
	    List<Map<String, Object>> result = super.findPage(sqlDTO);
	    if (isDebugEnabled) {
		LOGGER.debug("返回记录数："+result.size());
	    }
	    return result;
	} catch (Exception e) {
	    throw new AppException("动态查询出错，详细："+e.getLocalizedMessage(), e);
	}
    }
    
    @Override
    public Map<String, Map<String, String>> getDynDict(String code, String where)
    throws AppException {
	try {
	    String sqlStr = null;
	    // An empty code or unconfigured SQL returns null; the second case also logs a warning.
	    if ("".equals(Util.nvl(code))) {
		return null;
	    }
	    sqlStr = ConfUtil.getSqlConf(code);
	    if (Util.isEmpty(sqlStr)) {
		LOGGER.warn("未获取动态字典sql"); 
		return null;
	    }
	    StringBuffer sql = new StringBuffer(sqlStr);
	    if (!"".equals(Util.nvl(where))) {
		// When GltService.isNeedQuery rejects the where text, null is returned and no request is
		// sent.
		if (!GltService.isNeedQuery(where)) {
		    return null;
		}
		sql.append(" where ").append(where);
	    }
	    return getDynDict(sql.toString());
	} catch (AppException ex) {
	    // AppException passes through unchanged; any other exception is wrapped with the code and
	    // where text for context.
	    throw ex;
	} catch (Exception ex) {
	    throw new AppException("获取动态字典出错，key="+code+",where = "+where, ex);
	}

    }
    
    @Override
    public Map<String, Map<String, String>> getDynDict(String sqlStr)
    throws AppException {
	SqlDTO sqlDTO = new SqlDTO();
	sqlDTO.setSql(sqlStr);
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.DICT.getName());
	sqlDTO.setStartPage(1);
	sqlDTO.setPageSize(Integer.parseInt(Environment.NO_ROW_BOUNDS));
	Map<String, Object> result = super.findUnique(sqlDTO);
	if (isDebugEnabled && result!=null) {
	    LOGGER.debug("返回记录数："+result.size());
	}
	// No result gives an immutable empty map; otherwise the DICT entry is returned, and it may be
	// null if absent.
	@SuppressWarnings("unchecked")
	Map<String, Map<String, String>> dict =  (result == null)?Collections.EMPTY_MAP:(Map<String, Map<String, String>>) (result.get(ISqlDTOParam.SqlDTOParam.DICT.getName()));
	return dict;
    }
    
    @Override
    public List<String[]> getData(String sql,DynDictWhere whereVO, int start, int pageSize) throws AppException {
	if (isDebugEnabled) {
	    LOGGER.debug("Glt SQL:"+sql+"\nstart:"+start+",pageSize:"+pageSize);
	}
	SqlDTO sqlDTO = new SqlDTO();
	sqlDTO.setSql(sql);
	// Filtering travels in whereVO to the remote side; paging and row conversion match the plain
	// getData.
	sqlDTO.setWhereVO(whereVO);
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.GLT.getName());
	sqlDTO.setStartPage(start);
	sqlDTO.setPageSize(pageSize);
	List<Map<String, Object>> result = super.findPage(sqlDTO);
	Map<String, Object> resMap = result.get(0);
	@SuppressWarnings("unchecked")
	List<String[]> rst = (List<String[]>) resMap.get(ISqlDTOParam.SqlDTOParam.GLT.getName());
	String[] itemStr = null;
	List<String[]> rst2 = new ArrayList<String[]>(rst.size());
	// rows arrive as lists and are converted to string arrays
	for (Object item : rst) {
	    if (item instanceof List<?>) {
		itemStr = Util.toTypedArray(((List<?>)item).toArray(), String.class);
		rst2.add(itemStr);
	    }
	}
	rst.clear();
	rst = null;
	return rst2;
    }
    
    @Override
    public Long getCount(String queryString,DynDictWhere whereVO)
    throws AppException {
	SqlDTO sqlDTO = new SqlDTO();
	sqlDTO.setSql(queryString);
	sqlDTO.setWhereVO(whereVO);
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.GLT.getName());
	return super.count(sqlDTO);
    }
    
    @Override
    public Map<String, Map<String, String>> getDynDict(String code, DynDictWhere whereVO)
    throws AppException {
	if ("".equals(Util.nvl(code))) {
	    return null;
	}
	SqlDTO sqlDTO = new SqlDTO();
	// Here code is sent as the SQL text itself, with no ConfUtil lookup; whereVO carries the
	// filter, and the result is unpacked as in getDynDict(String).
	sqlDTO.setSql(code);
	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.DICT.getName());
	sqlDTO.setStartPage(1);
	sqlDTO.setPageSize(Integer.parseInt(Environment.NO_ROW_BOUNDS));
	sqlDTO.setWhereVO(whereVO);
	Map<String, Object> result = super.findUnique(sqlDTO);
	if (isDebugEnabled && result!=null) {
	    LOGGER.debug("返回记录数："+result.size());
	}
	@SuppressWarnings("unchecked")
	Map<String, Map<String, String>> dict =  (result == null)?Collections.EMPTY_MAP:(Map<String, Map<String, String>>) (result.get(ISqlDTOParam.SqlDTOParam.DICT.getName()));
	return dict;
    }
}
