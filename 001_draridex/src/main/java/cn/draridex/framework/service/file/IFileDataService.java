package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * 导入导出结果的数据操作接口<br>
 *<p><br>
 */
public interface IFileDataService{

    /**
     * 保存导入的数据
     * @param configId 导入配置
     * @param hashData 表头默认数据
     * @param enumeration 导入数据
     * @param isSeqDRPH 导入批号是否系统生成
     * @throws AppException
     */
    Object save(String configId,Map<String,Object> hashData,Enumeration<Map<String,Object>> enumeration,boolean isSeqDRPH) throws AppException;

    /**
     * 返回列表导入数据
     * @param parsedSql
     * @param preparedParams
     * @return
     */
    Object[] exportList(String parsedSql,Object[] preparedParams);

    /**
     * 返回限定的hash集合查询及参数
     * @param parsedSql
     * @param preparedParams
     * @return
     */
    List<Map<String,Object>> exportHashData(String parsedSql,Object[] preparedParams);
}
