/*
 * Contract that turns a dictionary type and a parameter string into a DynDictWhere filter.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.dao.DynDictWhere;

public interface IDictWhereService {
    DynDictWhere getWhereSql(String dictType, String param);
}
