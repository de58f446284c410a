/*
 * Sends a SqlDTO request to a data-access or file-service call chosen by its business type, and
 * wraps the outcome in a ResultDTO. doAction uppercases busiType into a SqlDTOParam constant. For
 * paged tag data, dictionaries and raw SQL it calls the shared static DAO, and for import and
 * export it hands off to the private helpers, which read positional entries from getParams() and
 * call the fileDataService bean. Most branches put the payload in a one-entry map keyed by the
 * constant's getName(), inside a one-element list, so callers look up the data under that key.
 */
package cn.draridex.framework.processor;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.ws.ISqlDTOParam;
import cn.draridex.framework.comm.dto.ws.ResultDTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.dao.tags.GtGltDaoFactory;
import cn.draridex.framework.service.file.FileDataService;
import cn.draridex.framework.service.file.IFileDataService;
import cn.draridex.framework.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 处理表/列标签数据 处理类</p>
 */
public class GtGltProcessor {

    /**
     * Built once when the class loads, for the LOCAL data source type, and shared by every
     * doAction call.
     */
    private static IDataSourceDAO dataSourceDAO = GtGltDaoFactory.getDataSourceDAO(Environment.DataSourceType.LOCAL);
    /**
     * <p>方法说明：根据sql对应的value 执行相应的dao方法 获取对应的数据 并相应结果封装</p>
     * @param sqlDTO
     * @return
     */
    @SuppressWarnings("incomplete-switch")
    public static ResultDTO doAction(SqlDTO sqlDTO) {

        ResultDTO result = new ResultDTO();
        // 新建result 默认约定code = 1 为成功 ，否则失败 ，调用者应当依据该约定 做相应的返回
        result.setCode("1");
        /*
         * 依据提交的 业务操作标志作相应的处理 可使用枚举
         */
        String type = sqlDTO.getBusiType();
        // valueOf throws IllegalArgumentException when the uppercased type matches no constant, so
        // "glt" becomes GLT but an unknown word fails here; a null busiType fails earlier with
        // NullPointerException.
        ISqlDTOParam.SqlDTOParam eType = ISqlDTOParam.SqlDTOParam.valueOf(type.toUpperCase());
        Object expDatas = null;
        switch (eType) {
        /*
         * 标签表数据，包含 count/value数据组装
         *
         * 根据sql类型使用 对应dao方法进行处理
         */
            case GLT:
                // With a whereVO, the select and count calls pass it on as a condition object;
                // without one, the plain-SQL overloads are used. A sqlType other than "select" or
                // "count" leaves the result empty while the code stays "1".
                if (sqlDTO.getWhereVO() != null) {
                    if ("select".equals(sqlDTO.getSqlType())) {
                        Map<String, Object> data = new HashMap<String, Object>(1);
                        // startPage and pageSize are unboxed here, so either being null throws
                        // NullPointerException.
                        data.put(ISqlDTOParam.SqlDTOParam.GLT.getName(), dataSourceDAO.getData(sqlDTO.getSql(), sqlDTO.getWhereVO(), sqlDTO.getStartPage().intValue(), sqlDTO.getPageSize().intValue()));
                        List<Map<String, Object>> rslist = new ArrayList<Map<String, Object>>(1);
                        rslist.add(data);
                        result.setResult(rslist);
                    } else if ("count".equals(sqlDTO.getSqlType())) {
                        // A count request sets only the count; the result list stays unset.
                        result.setCount(dataSourceDAO.getCount(sqlDTO.getSql(), sqlDTO.getWhereVO()).intValue());
                    }
                } else {
                    if ("select".equals(sqlDTO.getSqlType())) {
                        Map<String, Object> data = new HashMap<String, Object>(1);
                        data.put(ISqlDTOParam.SqlDTOParam.GLT.getName(), dataSourceDAO.getData(sqlDTO.getSql(), sqlDTO.getStartPage().intValue(), sqlDTO.getPageSize().intValue()));
                        List<Map<String, Object>> rslist = new ArrayList<Map<String, Object>>(1);
                        rslist.add(data);
                        result.setResult(rslist);
                    } else if ("count".equals(sqlDTO.getSqlType())) {
                        result.setCount(dataSourceDAO.getCount(sqlDTO.getSql()).intValue());
                    }
                }
                break;
            // DICT does not look at sqlType; it always runs the dictionary lookup, with or without
            // whereVO.
            case DICT:
                Map<String, Object> data = new HashMap<String, Object>(1);
                if(sqlDTO.getWhereVO() != null) {
                    data.put(ISqlDTOParam.SqlDTOParam.DICT.getName(), dataSourceDAO.getDynDict(sqlDTO.getSql(), sqlDTO.getWhereVO()));
                } else {
                    data.put(ISqlDTOParam.SqlDTOParam.DICT.getName(), dataSourceDAO.getDynDict(sqlDTO.getSql()));
                }
                List<Map<String, Object>> rslist = new ArrayList<Map<String, Object>>(1);
                rslist.add(data);
                result.setResult(rslist);
                break;
            /*
             * 自定义sql查询处理 仅查看data部分
             */
            case SQL:
                // 自定义sql 查询
                result.setResult(dataSourceDAO.getQuerySQLResult(sqlDTO.getSql()));
                break;
            case GT:
                // 表/列标签配置表查询
                result.setResult(dataSourceDAO.getQuerySQLResult(sqlDTO.getSql()));
                break;
            case IMPORT:
                Object o = importFile(sqlDTO);
                List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>(1);
                Map<String, Object> rsMap = new HashMap<String, Object>(1);
                rsMap.put(ISqlDTOParam.SqlDTOParam.IMPORT.getName(), o);
                rs.add(rsMap);
                result.setResult(rs);
                break;
            case EXPORT_LIST:
                expDatas = exportList(sqlDTO);
                // A null export result is replaced by a plain Object, so the map entry is never
                // null.
                expDatas =  (expDatas == null)? new Object():expDatas;
                List<Map<String, Object>> rs2 = new ArrayList<Map<String, Object>>(1);
                Map<String, Object> rsMap2 = new HashMap<String, Object>(1);
                rsMap2.put(ISqlDTOParam.SqlDTOParam.EXPORT_LIST.getName(), expDatas);
                rs2.add(rsMap2);
                result.setResult(rs2);
                break;
            case EXPORT_HASHDATA:
                 expDatas = exportHashData(sqlDTO);
                 // Null becomes an empty list; any other value is cast to a raw List, so a
                 // non-List return would throw ClassCastException.
                 expDatas =  (expDatas == null)? new ArrayList<Map<String, Object>>(0):expDatas;
                 result.setResult((List)expDatas);
                break;
            // Constants with no case leave a result with code "1" and no data.
            default:
                break;
        }
        // Reached only when no exception was thrown; DAO and service failures propagate to the
        // caller instead of changing the code.
        result.setMessage("");
        return result;
    }

    /**
     * <p>方法说明：调用 导入文件方法 </p>
     * @param sqlDTO
     * @return
     */
    private static Object importFile(SqlDTO sqlDTO) {
        // 变量name 与SqlDTo 中param位置对应
        Object[] params = sqlDTO.getParams();
        // Positions are fixed: 0 is the config id, 1 the hash data map, 2 the row list. Fewer
        // elements throw ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException.
        String configId = (String) params[0];
        @SuppressWarnings("unchecked")
        Map<String, Object> hashData = (Map<String, Object>) params[1];

        @SuppressWarnings("unchecked")
        final List<Map<String,Object>> rowDatas = (List<Map<String,Object>>) params[2];

        IFileDataService fileDataService = Util.getBean("fileDataService", FileDataService.class);
        // Rows are handed over one by one through an Enumeration; with two rows, hasMoreElements
        // is true at currentRow 0 and 1 and false at 2. nextElement does not check bounds, so
        // calling it past the end throws from list.get.
        return fileDataService.save(configId, hashData, new Enumeration<Map<String, Object>>(){
            int currentRow = 0;
            @Override
            public boolean hasMoreElements() {
                if(currentRow < rowDatas.size()){
                    return true;
                }
                return false;
            }
            @Override
            public Map<String,Object> nextElement() {
                return rowDatas.get(currentRow ++);
            }
        }, true);

    }
    /**
     * <p>方法说明：导出list数据  特殊的，返回object，延后处理 </p>
     * @param sqlDTO
     * @return
     */
    private static Object exportList(SqlDTO sqlDTO) {
        // 变量name 与SqlDTo 中param位置对应
        Object[] params = sqlDTO.getParams();
        String sql = sqlDTO.getSql();
        // 处理参数值
        Object[] preparedParams = null;
        // params[0] may be a List, which is copied to an array, or already an Object[]; any other
        // type throws ClassCastException.
        if(params[0] instanceof List<?>){
            preparedParams = ((List<?>) params[0]).toArray();
        }else{
            preparedParams = (Object[])params[0];
        }
        IFileDataService fileDataService = Util.getBean("fileDataService", FileDataService.class);
        return fileDataService.exportList(sql, preparedParams);
    }
    /**
     * <p>方法说明：导出hash数据 </p>
     * @param sqlDTO
     * @return
     */
    private static Object exportHashData(SqlDTO sqlDTO) {
        // 变量name 与SqlDTo 中param位置对应
        Object[] params = sqlDTO.getParams();
        String sql = sqlDTO.getSql();
        Object[] preparedParams = null;
        // 处理参数值
        if(params[0] instanceof List<?>){
            preparedParams = ((List<?>) params[0]).toArray();
        }else{
            preparedParams = (Object[])params[0];
        }
        IFileDataService fileDataService = Util.getBean("fileDataService", FileDataService.class);
        return fileDataService.exportHashData(sql, preparedParams);
    }
}
