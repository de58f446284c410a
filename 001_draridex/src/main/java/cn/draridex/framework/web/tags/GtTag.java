/*
 * JSP closing tag for gt: it builds a GtBean with the request and response and passes it the dsId
 * attribute.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractClosingTag;

/**
 * gt标签：单记录表（表单）
 */
public class GtTag extends AbstractClosingTag {
	private static final long serialVersionUID = 1L;
	private String dsId;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new GtBean(stack, req, res);
	}

	@Override
	protected void populateParams() {
		// Standard attributes are set first; dsId goes straight to the bean and is null when the
		// attribute is omitted.
		super.populateParams();
		((GtBean) component).setDsId(dsId);
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}
}
