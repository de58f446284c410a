/*
 * Bridges file import and export to a remote web service. Each call packs its request into a
 * SqlDTO tagged with a business type (IMPORT, EXPORT_LIST or EXPORT_HASHDATA) and sends it through
 * the inherited process or findPage methods. The import and list-export paths then unpack the
 * value stored under that business type's name. Connection settings are read once, when the class
 * is initialised, into a static field shared by every instance built with the no-arg constructor.
 */
package cn.draridex.framework.dao.tags;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.ws.ISqlDTOParam;
import cn.draridex.framework.comm.dto.ws.ResultDTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IExportHandler;
import cn.draridex.framework.comm.iface.IUploadHandler;
import cn.draridex.framework.comm.param.WebServiceParam;
import cn.draridex.framework.dao.WebServiceDAO;
import cn.draridex.framework.service.file.ImpExpConfig;
import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class FileWebServiceDAO extends WebServiceDAO  implements IUploadHandler, IExportHandler {
  private static final Logger LOGGER = Logger.getLogger(FileWebServiceDAO.class);
	/**
	 * Captured once at class load, so changing the log level later does not turn these debug lines
	 * on or off.
	 */
	private static final boolean isDebugEnabled = LOGGER.isDebugEnabled();
  /**
   * Filled by the static block below; if Environment returns null here, the no-arg constructor
   * throws NullPointerException.
   */
  private static WebServiceParam param;
  static{
    param = Environment.getGtGltDataSourceParam();
  }
  
  public FileWebServiceDAO(){
  	super(param.getUri(), param.getNamespace(), param.getOperation(), param.getBeanname());
  }
  public FileWebServiceDAO(String uri,String namespace,String operationName){
  	super(uri,namespace,operationName);
  }
  @Override
  public Object doWork(ImpExpConfig excelConfig, Map<String, Object> hashData,
  		Enumeration<Map<String, Object>> enumeration)
  		throws AppException {
  	SqlDTO sqlDTO = new SqlDTO();
  	List<Map<String, Object>> rows = new ArrayList<Map<String,Object>>();
  	// Drains the enumeration first so the row count is known for the page size; the enumeration is
  	// exhausted afterwards.
  	while (enumeration.hasMoreElements()) {
  		rows.add(enumeration.nextElement());
		}
  	String confId = excelConfig.getId();
  	// Writes into the caller's map, so the fileType key is still there after the call returns.
  	hashData.put("fileType", excelConfig.getFileType());
  	//1、key，2，hashData,3 list
  	Object[] params = {confId,hashData,rows};
  	sqlDTO.setParams(params);
  	sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.IMPORT.getName());
  	sqlDTO.setStartPage(1);
  	// One page holds every row: 3 rows give start 1 and size 3, and an empty enumeration gives
  	// size 0.
  	sqlDTO.setPageSize(rows.size());
  	try {
  		ResultDTO result = super.process(sqlDTO);
  		if (isDebugEnabled) {
  			LOGGER.debug("返回记录数："+result.getCount());
  		}
  		List<Map<String, Object>> res = result.getResult();
  		if (res==null || res.isEmpty())return null;
  		// Removes the first map from the returned list rather than only reading it; null is
  		// returned when the list or that map is missing.
  		Map<String, Object> resMap = res.remove(0);
  		if (resMap==null)return null;
  		return resMap.get(ISqlDTOParam.SqlDTOParam.IMPORT.getName());
  	} catch (Exception e) {
  		// Any failure, including a null ResultDTO, is rethrown as AppException with the cause
  		// kept.
  		throw new AppException("动态查询出错，详细："+e.getLocalizedMessage(), e);
  	}
  }
  @SuppressWarnings("unchecked")
	@Override
  public Object exportList(String sql, Object[] preparedParams)
  		throws AppException {
  	try {
  		SqlDTO sqlDTO = new SqlDTO();
  		sqlDTO.setSql(sql);
  		Object[] args={preparedParams};
  		sqlDTO.setParams(args);
  		sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.EXPORT_LIST.getName());
  		sqlDTO.setStartPage(1);
  		sqlDTO.setPageSize(Integer.parseInt(Environment.NO_ROW_BOUNDS));
  		List<Map<String, Object>> result = super.findPage(sqlDTO);
  		if (isDebugEnabled) {
  			LOGGER.debug("返回记录数："+result.size());
  		}
  		// Assumes at least one row; an empty result raises IndexOutOfBoundsException, which the
  		// catch turns into AppException.
  		Object o = result.get(0).get(ISqlDTOParam.SqlDTOParam.EXPORT_LIST.getName());
  		// A list answer becomes an Object array whose element 1 holds the rows; any other answer
  		// must already be an Object array or the cast fails.
  		if (o instanceof List) {
  			o = ((List)o).toArray();
  			// rows arrive as lists and are converted to string arrays
  			List rows = (List) ((Object[]) o)[1];
  			for (int i = 0; i < rows.size(); i++) {
  				rows.set(i, Util.toTypedArray(rows.get(i), String.class));
  			}
			}else o=(Object[])o;
  		return o;
  	} catch (Exception e) {
  		throw new AppException("导出出错，详细："+e.getLocalizedMessage(), e);
  	}
  }
  @SuppressWarnings("unchecked")
	@Override
  public List<Map<String, Object>> exportHashData(String sql,
  		Object[] preparedParams) throws AppException {
  	try {
  		SqlDTO sqlDTO = new SqlDTO();
  		sqlDTO.setSql(sql);
  		Object[] args={preparedParams};
  		sqlDTO.setParams(args);
  		sqlDTO.setBusiType(ISqlDTOParam.SqlDTOParam.EXPORT_HASHDATA.getName());
  		sqlDTO.setStartPage(1);
  		sqlDTO.setPageSize(Integer.parseInt(Environment.NO_ROW_BOUNDS));
  		List<Map<String, Object>> result = super.findPage(sqlDTO);
  		if (isDebugEnabled) {
  			LOGGER.debug("返回记录数："+result.size());
  		}
  		// Rows are returned exactly as findPage gives them, with no unpacking by business type.
  		return result;
  	} catch (Exception e) {
  		throw new AppException("导出出错，详细："+e.getLocalizedMessage(), e);
  	}
  }
  @Override
  public Object doWork(ImpExpConfig config, Map<String, Object> hashData,
  		List<Enumeration<Map<String, Object>>> enumeration) {
  	// This overload, which takes several enumerations, does no work and always returns null.
  	return null;
  }

	
}
