/*
 * Contract supplying one page of map rows and the total count for a DTO.
 */
package cn.draridex.framework.comm.iface;

import java.util.List;
import java.util.Map;

public interface IGltDataService {
    List<Map<String, Object>> getPageData(IDTO dto);

    int getCount(IDTO dto);
}
