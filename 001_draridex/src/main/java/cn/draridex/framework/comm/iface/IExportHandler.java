package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;

import java.util.List;
import java.util.Map;

/**
 * exportList returns Object, so callers must check which of the documented shapes came back before
 * using it.
 */
public interface IExportHandler {
    /**
     * @param sql 存储过程名字（需带上参数）
     * @param params
     * @return 返回存储过程导出数据集，可以是ArrayList<Array> 也可以是Object[]，也可以是List<Map<String, Object>>
     */
    Object exportList(String sql, Object[] params) throws AppException;

    /**
     * 数据按列的顺序，列名固定为：REPORT_FORMAT_LISTCOL<br>
     * sql须按列的前后固化位置
     * @param sql
     * @param params
     *            非空表示需动态指定列，需要与sql中出现?的顺序一至
     * @throws AppException
     */
    List<Map<String, Object>> exportHashData(String sql, Object[] params) throws AppException;
}
