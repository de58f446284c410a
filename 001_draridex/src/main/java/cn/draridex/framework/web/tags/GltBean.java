/*
 * Abstract base for grid components that collects a where condition for each dynamic dictionary
 * config id, added by nested gltWhere tags.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;

/**
 * 多记录表（表格）组件：收集内嵌gltWhere标签给出的动态字典条件（动态字典配置id->条件）
 */
public abstract class GltBean extends UIBean {

	/**
	 * The LinkedHashMap keeps conditions in the order the nested tags ran; adding the same id
	 * again replaces the earlier condition.
	 */
	protected Map<String, String> whereClsMap = new LinkedHashMap<String, String>();

	public GltBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	public void addWhereCls(String id, String whereCls) {
		whereClsMap.put(id, whereCls);
	}
}
