/*
 * JSP tag for gtWhere: it creates a GtWhereBean and copies the tag's id and whereCls attribute
 * onto it.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * gtWhere标签：id为表单查询语句配置id
 */
public class GtWhereTag extends ComponentTagSupport {
	private static final long serialVersionUID = 1L;
	protected String whereCls;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new GtWhereBean(stack);
	}

	@Override
	protected void populateParams() {
		super.populateParams();
		// The cast matches getBean above; the id and condition are passed through without
		// evaluation here.
		GtWhereBean gtWhere = (GtWhereBean) component;
		gtWhere.setId(id);
		gtWhere.setWhereCls(whereCls);
	}

	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
}
