/*
 * Loads the data for an enclosing GtBean form when its end tag is reached. It evaluates the where
 * clause, runs the query configured under id against the GtBean's data source, and merges the
 * result into the GtBean's data map. It uses either the first row or, in breakDown mode, one list
 * per column.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.ConfUtil;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.components.Component;

@org.apache.struts2.views.annotations.StrutsTag(name = "gtData", tldTagClass = "cn.draridex.framework.web.tags.GtDataTag", description = "单记录表数据源配置标签")
public class GtDataBean extends Component  {

	String id;
	/**
	 * Evaluated as an expression at end, then passed to the configured query.
	 */
	protected String whereCls;
	/**
	 * Held as an expression and evaluated at end. Only a result equal to Boolean.TRUE turns on
	 * breakDown mode.
	 */
	protected String breakDown;
	
	public GtDataBean(ValueStack stack) {
		super(stack);
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "表单数据源条件语句", type = "String", defaultValue = "null")
	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "结果集分列标识（分列指：行列转换）", type = "Boolean", defaultValue = "false")
	public void setBreakDown(String breakDown) {
		this.breakDown = breakDown;
	}
	@Override
	public boolean end(Writer writer, String body) {
		// findString evaluates the attribute against the value stack, so the clause can depend on
		// page values.
		String wCls=findString(this.whereCls);
		// When GltService decides no query is needed, nothing is merged, and the enclosing GtBean
		// is not required.
		if (!GltService.isNeedQuery(wCls)) {
			return super.end(writer, body);
		}
		GtBean gt = (GtBean) findAncestor(GtBean.class);
		if (gt == null) {
			throw new AppException("EFW0120");
		}
		// A GtBean without a data source id is queried with "".
		String dsId = gt.getDsId() == null ? "" : gt.getDsId();
		List<Map<String, String>> list = ConfUtil.getQuerySQLResult(this.id, wCls, dsId);
		// A null or empty result leaves the GtBean's data untouched.
		if(list == null || list.isEmpty()) {
			return super.end(writer, body);
		}
		Map<String, Object> columns = new HashMap<String, Object>();
		boolean breakDown = false;
		if(this.breakDown != null) 
			breakDown = Boolean.TRUE.equals(findValue(this.breakDown, Boolean.class));
		// Rows [{A:1,B:2},{A:3,B:4}] become {A:[1,3], B:[2,4]}. Only keys of the first row become
		// columns, and a key missing from a later row adds null to its list.
		if(breakDown) {
			columns = new HashMap<String, Object>();
			Map<String, String> firstRow = list.get(0);
			int rowNums = list.size();
			for(String key : firstRow.keySet()) {
				columns.put(key, new ArrayList<Object>(rowNums));
			}
			for(Map<String, String> row : list) {
				for(String key : columns.keySet()) {
					((List)columns.get(key)).add(row.get(key));
				}
			}
		} else {
			columns.putAll(list.get(0));
		}
		Map<String, Object> data = gt.getData();
		// Existing GtBean data is put in last, so on a shared key the earlier value wins over the
		// query's.
		if(data != null) columns.putAll(data);
		gt.setData(columns);
		return super.end(writer, body);
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "表单数据源语句配置id", type = "String", defaultValue = "null")
	public void setId(String id) {
		this.id = id;
	}
}
