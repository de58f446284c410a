/*
 * Returns one page of Glt rows as JSON for a paged grid. The where clause is validated, the start
 * row comes from pageIndex and pageSize, and a non-empty query rewrites the clause. Rows, count,
 * subtotals and a new token are then serialized into inputStream, or FHZ "-1" with a fixed message
 * on any exception.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.service.tags.GtService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MiniPageAction extends BaseActionSupport {
	private final static Logger LOGGER = LoggerFactory.getLogger(AjaxAdapterAction.class);
	private final boolean isDebugEnabled = LOGGER.isDebugEnabled();
	private static final long serialVersionUID = 1L;
	@Autowired
	GltService gltService;
	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	@SuppressWarnings("unchecked")
	public String execute() throws Exception {
		StringBuffer rst = new StringBuffer("");
		Map<String, Object> jsonMap = null;
		try {
			String confid = ((String) getValue("confid")).trim();
			String whereCls = ((String) getValue("whereCls")).trim();
            // An empty clause becomes "1=2", so no rows match rather than all of them.
            if (Util.isEmpty(whereCls))
                whereCls = "1=2";
			//如果是非法条件拒绝
			Util.validateQueryStringSafty(whereCls);
			String dsId = ((String) getValue("dsId")).trim();
			String query = (String) getValue("query");
			String dyndictWhereCls = (String) getValue("dynDictWhereCls");
			// Both paging values are required: with no default, a missing pageIndex or pageSize
			// makes parseInt throw, and the request ends in the error reply. pageIndex 0 with
			// pageSize 20 starts at row 1; pageIndex 3 starts at row 61.
			int pageIndex = Integer.parseInt((String) dto.getValue("pageIndex"));
			int pagesize = Integer.parseInt((String) dto.getValue("pageSize")); 
			int rowstart = pageIndex * pagesize + 1;
			Map<String, String> dyndictWhereClsMap = null;

			if (query.length() > 0) {
				if (isDebugEnabled) {
					LOGGER.debug("分页查询条件，替换前是：" + whereCls);
				}
				whereCls = GtService.parseWhereCls(whereCls, query);
				if (isDebugEnabled) {
					LOGGER.debug("分页查询条件，替换后是：" + whereCls);
				}
			}

			if (dyndictWhereCls.length() > 0) {
				dyndictWhereClsMap = (Map<String, String>) JSONUtilities.parseJSON(dyndictWhereCls);
			}

			Glt glt = gltService.getGlt(confid, dsId);
			List<Map<String, String>> rows = gltService.getRowData(glt,whereCls, dyndictWhereClsMap,rowstart,pagesize);
			long rowCount = gltService.getRowCount(glt, whereCls);

			jsonMap = new HashMap<String, Object>(7);
			// The first list entry is the header row; it is removed before the rest is sent as
			// data.
			jsonMap.put("headers", rows.remove(0).values());
			jsonMap.put("subs",gltService.getSubTotal(glt,whereCls));
			jsonMap.put("total", rowCount);
			
			jsonMap.put("data", rows);
			
			jsonMap.put("FHZ", "1");
			// 组装JSON串
			HttpSession session = this.request.getSession(true);
			String token = this.genToken(this.response, session, false);
			jsonMap.put(Environment.HEADER_TOKEN, token);
			rst = new JSONUtilities(1).parseObject(jsonMap);
		} catch (Exception e) {
			// The exception is not logged here; the client sees only the fixed message.
			jsonMap = new HashMap<String, Object>(2);
			jsonMap.put("FHZ", "-1");
			jsonMap.put("MSG", "获取多记录表数据错误");
			// 组装JSON串
			rst = new JSONUtilities(1).parseObject(jsonMap);
		}

		// The reply bytes use the platform default charset, and the result is "success" even after
		// a failure.
		inputStream = new ByteArrayInputStream(rst.toString().getBytes());
		return "success";
	}
}
