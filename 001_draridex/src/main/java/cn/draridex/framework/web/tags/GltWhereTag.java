/*
 * JSP tag for gltWhere: it creates a GltWhereBean and copies the tag's id and whereCls attribute
 * onto it.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * gltWhere标签：id为动态字典配置id，whereCls为该字典的条件
 */
public class GltWhereTag extends ComponentTagSupport {
	private static final long serialVersionUID = 1L;
	protected String whereCls;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new GltWhereBean(stack);
	}

	@Override
	protected void populateParams() {
		super.populateParams();
		// The cast holds because component is the object returned by getBean above;
		// super.populateParams runs first so the standard attributes are already set.
		GltWhereBean gltWhere = (GltWhereBean) component;
		gltWhere.setId(id);
		gltWhere.setWhereCls(whereCls);
	}

	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
}
