/*
 * Closing Struts UI component for the single-record form: the gt template opens it and gt-close
 * ends it. It holds a data source id, the form data set by nested gtData handling, and where
 * conditions registered by gtWhere tags. The end template receives the data and the conditions as
 * JSON strings, and the dsId unchanged.
 */
package cn.draridex.framework.web.tags;

import com.google.gson.Gson;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.ClosingUIBean;
import org.apache.struts2.views.annotations.StrutsTag;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

/**
 * 单记录表（表单）：内嵌gtData标签填入表单数据，gtWhere标签登记查询条件（查询语句配置id->条件），
 * 结束时以数据按字段名填写表单中的字段
 */
@StrutsTag(name = "gt", tldTagClass = "cn.draridex.framework.web.tags.GtTag", description = "单记录表标签")
public class GtBean extends ClosingUIBean {
	public static final String OPEN_TEMPLATE = "gt";
	public static final String TEMPLATE = "gt-close";
	/**
	 * Set from the dsId tag attribute by GtTag; passed to the template as is.
	 */
	private String dsId;
	private Map<String, Object> data;
	private Map<String, String> whereClsMap = new LinkedHashMap<String, String>();

	public GtBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	public String getDefaultOpenTemplate() {
		return OPEN_TEMPLATE;
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		addParameter("dsId", dsId);
		// A null data map is rendered as an empty JSON object, so the template always receives an
		// object.
		addParameter("data", new Gson().toJson(data == null ? new LinkedHashMap<String, Object>() : data));
		addParameter("whereCls", new Gson().toJson(whereClsMap));
	}

	/**
	 * Adding the same id again overwrites the earlier condition; insertion order is kept for the
	 * JSON.
	 */
	public void addWhereCls(String id, String whereCls) {
		whereClsMap.put(id, whereCls);
	}

	public String getDsId() {
		return dsId;
	}

	@StrutsTagAttribute(description = "表单数据源标识", type = "String", defaultValue = "null")
	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
