/*
 * Declares data access expressed through SqlDTO and ResultDTO rather than entities. Insert, delete
 * and update each come in SqlDTO, JSON and varargs forms. It also offers counting, unique and
 * paged lookups mapped to a class or to column maps, plus a general process call.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.dto.ws.ResultDTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 数据操作接口</p>
 */
public interface IWSDAO {

    public ResultDTO insert(SqlDTO sql);

    /**
     * Object... and String... overloads coexist, and Java picks the more specific one. A call made
     * only with String arguments therefore binds to the String... form.
     */
    public ResultDTO insertWithJson(Object... args);

    public ResultDTO insert(Object... args);

    public ResultDTO insert(String... args);

    public ResultDTO deleteWithJson(Object... args);

    public ResultDTO delete(SqlDTO sql);

    public ResultDTO delete(Object... args);

    public ResultDTO delete(String... args);

    public ResultDTO updateWithJson(Object... args);

    public ResultDTO update(SqlDTO sql);

    public ResultDTO update(Object... args);

    public ResultDTO update(String... args);

    public Long count(SqlDTO sql);

    public <T> T findUnique(SqlDTO sql, Class<T> entityClass);

    public <T> List<T> findPage(SqlDTO sql, Class<T> entityClass);

    public List<Map<String, Object>> findPage(SqlDTO sql);

    public List<Map<String, Object>> findPage(String... args);

    public Map<String, Object> findUnique(SqlDTO sql);

    public Map<String, Object> findUnique(String... args);

    public ResultDTO process(SqlDTO sql);

}
