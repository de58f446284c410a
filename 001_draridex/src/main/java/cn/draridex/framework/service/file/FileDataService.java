/*
 * Writes imported file rows to the database and reads list and header data back for export, using
 * Spring's JdbcTemplate. save looks up the import config and may take a batch number from a
 * sequence. It then runs each header SQL once with the header map and streams the detail rows into
 * one batched statement, each row layered over the header values. The static type helpers pick the
 * JDBC type of each parameter from the config's column renders. exportList counts first and then
 * queries, with this object acting as the ResultSetExtractor that turns rows into string arrays
 * headed by column labels.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IExportHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.stereotype.Service;

/**
 *导入导出结果的数据操作类<br>
 *<p><br>
 */
@Service
public class FileDataService implements IFileDataService,IExportHandler,ResultSetExtractor<Object>{
    protected static final Logger LOGGER = Logger.getLogger(FileDataService.class);

    @Autowired private IDAO commDAO;

    @Autowired private JdbcTemplate jdbcTemplate;

    @Override
    public Object save(String configId, Map<String,Object> hashData,final Enumeration<Map<String,Object>> enumeration,
            boolean isSeqDRPH) throws AppException {
        LOGGER.debug("开始上传了。。");
        final long startTime = System.currentTimeMillis();
        // An unknown config id fails here, before any database work is done.
        ImpExpConfig impExpConfig = ImpExpAbstract.getExpImpConfig(configId);
        if(impExpConfig == null){
            throw new AppException("未找ID为"+configId+"的导入配置");
        }
        // fileType must be set before getHashTypes and getSqlTypes run, because it decides whether
        // every parameter is bound as VARCHAR.
        impExpConfig.setFileType((String)hashData.get("fileType"));
        // When no batch number is generated, it is whatever the caller passed in hashData under
        // DRPH.
        String drph = (String)hashData.get("DRPH");
        try{
            if(isSeqDRPH){
                //获取导入批号
                drph = commDAO.sequence("FW_CONFIG"+Environment.DBtype+".SEQ_IMPEXP_DRPH");
                // The generated number is written back into hashData so that header and row
                // statements can bind DRPH.
                hashData.put("DRPH", drph);
            }
            LOGGER.debug("文件的导入批号是："+drph);
        }catch(AppException e) {
            throw e;
        }
        if(impExpConfig.getHashSqlStr() != null){
            try {
                for(String hashSql : impExpConfig.getHashSqlStr()){
                    // parseSql yields the executable SQL as its first element and the parameter
                    // names after it. remove(0) therefore leaves params holding only names, in
                    // binding order.
                    List<String> params = ExcelImpExp.parseSql(hashSql);
                    String parsedSql = params.remove(0);
                    Object[] preparedParams = ImpExpAbstract.selectArguments(hashData, params);
                    int[] types = getHashTypes(impExpConfig,params);
                    jdbcTemplate.update(parsedSql,preparedParams,types);
                }
            } catch (DataAccessException e){
                throw new AppException("EFW0221",e,impExpConfig.getId());
            }
        }
        if(impExpConfig.getSqlStr() != null && impExpConfig.getSqlStr().length > 0){
            try{
                List<String> params = ExcelImpExp.parseSql(impExpConfig.getSqlStr()[0]);
                String parsedSql = params.remove(0);
                int[] types = getSqlTypes(impExpConfig,params);
                int i = 0;
                // Queued updates are sent in groups of 200. For example, 450 rows give two full
                // batches during the loop and leave 50 for the final flush.
                BatchSqlUpdate batchUpdate = new BatchSqlUpdate(jdbcTemplate.getDataSource(),parsedSql,types,200);
                while(enumeration.hasMoreElements()){
                    // Each row starts as a copy of the header map, so row values override header
                    // values with the same key. DRXH, set last, overrides both, and the shared
                    // hashData itself is not changed.
                    Map<String,Object> row = new HashMap<String,Object>(hashData);
                    row.putAll(enumeration.nextElement());
                    // DRXH is the 0-based position of the row in the enumeration, stored as a
                    // string.
                    row.put("DRXH", String.valueOf(i++));
                    Object[] preparedParams = ImpExpAbstract.selectArguments(row, params);
                    batchUpdate.update(preparedParams);
                }
                // Without this flush, rows queued since the last full batch of 200 would not be
                // sent.
                batchUpdate.flush();
            }catch (DataAccessException e){
                throw new AppException("EFW0222",e,impExpConfig.getId());
            }
        }
        LOGGER.debug("上传数据写入数据库共花了"+(System.currentTimeMillis()-startTime)+"毫秒");
        // Returns the batch number, which is null if it was neither generated nor passed in.
        return drph;
    }
    /**
     * 获取数据表字段类型
     * @param impExpConfig
     * @param params
     * @return
     */
    protected static int[] getSqlTypes(ImpExpConfig impExpConfig,List<String> params) {
        // Detail parameters are typed from the second render row when there is more than one,
        // otherwise from the first. A name not found in that row is bound as VARCHAR. For example,
        // params [id, memo] with only id in the header give [id's sqlType, VARCHAR].
        int[] types = new int[params.size()];
        if(isLikeExcel(impExpConfig.getFileType())){
            // For Excel-like file types the renders are not consulted and every parameter is bound
            // as VARCHAR.
            Arrays.fill(types, Types.VARCHAR);
            return types;
        }
        @SuppressWarnings("unchecked")
        Map<String,Object>[] header = impExpConfig.renders.length>1 ? impExpConfig.renders[1] : impExpConfig.renders[0];
        int index = 0;
        for(String colName:params){
            boolean found = false;
            for(Map<String,Object> col:header){
                if(colName.equals(col.get("name"))){
                    types[index] = ((ImpExpConfig.Type)col.get("type")).sqlType;
                    found = true;
                    break;
                }
            }
            if(!found){
                types[index] = Types.VARCHAR;
            }
            index++;
        }
        return types;
    }
    /**
     * 文件是否是excel
     * @param fileType
     * @return
     */
    protected static boolean isLikeExcel(String fileType){
        // The comparison includes the leading dot and ignores case; a null fileType returns false.
        if(".xls".equalsIgnoreCase(fileType)||".xlsx".equalsIgnoreCase(fileType)||".et".equalsIgnoreCase(fileType)){
            return true;
        }
        return false;
    }
    /**
     * 获取主表表字段类型
     * @param impExpConfig 导入导出配置
     * @param params 主表字段
     * @return
     */
    protected static int[] getHashTypes(ImpExpConfig impExpConfig,List<String> params) {
        // Uses the same matching as getSqlTypes but always against the first render row. Unmatched
        // names become VARCHAR.
        int[] types = new int[params.size()];
        if(isLikeExcel(impExpConfig.getFileType())){
            Arrays.fill(types, Types.VARCHAR);
            return types;
        }
        @SuppressWarnings("unchecked")
        Map<String,Object>[] header = impExpConfig.renders[0];
        int index = 0;
        for(String colName:params){
            boolean found = false;
            for(Map<String,Object> col:header){
                if(colName.equals(col.get("name"))){
                    types[index] = ((ImpExpConfig.Type)col.get("type")).sqlType;
                    found = true;
                    break;
                }
            }
            if(!found){
                types[index] = Types.VARCHAR;
            }
            index++;
        }
        return types;
    }

    @Override
    public Object[] exportList(String parsedSql, Object[] preparedParams) {
        // All parameters are bound as VARCHAR. The count is a separate query run before the data
        // query, so it counts data rows only, while the list from extractData also holds a label
        // row.
        int[] types = new int[preparedParams.length];
        Arrays.fill(types, Types.VARCHAR);
        //列表记录数
        long rowNum = countListData(parsedSql,preparedParams,types);
        //列表数据
        @SuppressWarnings("unchecked")
        List<String[]> datas = (List<String[]>) jdbcTemplate.query(parsedSql, preparedParams,types,this);
        Object[] listDatas = new Object[2];
        // The count is returned as a string in slot 0 and the rows list in slot 1.
        listDatas[0] = String.valueOf(rowNum);
        listDatas[1] = datas;
        return listDatas;
    }

    @Override
    public List<Map<String, Object>> exportHashData(String parsedSql,
            Object[] preparedParams) {
        int[] types = new int[preparedParams.length];
        Arrays.fill(types, Types.VARCHAR);
        return jdbcTemplate.queryForList(parsedSql, preparedParams,types);
    }

    /**
     * 获取列表记录数
     * @param sql
     * @param preparedParams
     * @param types
     * @return
     */
    protected long countListData(String sql,Object[] preparedParams,int[] types){
        // Wraps the query as a derived table so any select can be counted. For example, "select a
        // from t" becomes "select count(1) cnt from (select a from t) n".
        String cntSql = "select count(1) cnt from (" + sql + ") n";
        return jdbcTemplate.queryForObject(cntSql, preparedParams,types,Long.class);
    }
    @Override
    public Object extractData(ResultSet rs) throws SQLException,DataAccessException {
        //导出数据
        ResultSetMetaData rsmd = rs.getMetaData();
        int colCount = rsmd.getColumnCount();
        //生成标题
        String[] colNames = new String[colCount];
        for(int i = 0;i < colCount;i++){
            // getColumnLabel returns SQL aliases as titles. JDBC columns are 1-based, hence i+1.
            colNames[i] = rsmd.getColumnLabel(i+1);
        }
        List<String[]> datas = new ArrayList<String[]>();
        datas.add(colNames);
        //生成导出数据
        while(rs.next()){
            String[] oneRow = new String[colCount];
            for(int i = 0;i < colCount;i++){
                // Every value is read as a string whatever the column type, and SQL NULL becomes
                // null in the array.
                oneRow[i] = rs.getString(i+1);
            }
            datas.add(oneRow);
        }
        return datas;
    }

}
