/*
 * JSP tag for gtData: it creates a GtDataBean and copies the id, whereCls and breakDown attributes
 * onto it.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * gtData标签：id为表单数据源语句配置id
 */
public class GtDataTag extends ComponentTagSupport {
	private static final long serialVersionUID = 1L;
	/**
	 * Both attributes are stored as raw strings and passed on unchanged; they are null when
	 * omitted.
	 */
	protected String whereCls;
	protected String breakDown;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new GtDataBean(stack);
	}

	@Override
	protected void populateParams() {
		super.populateParams();
		// The cast is valid because component is the bean built in getBean; super runs first so
		// the standard attributes are set before these.
		GtDataBean gtData = (GtDataBean) component;
		gtData.setId(id);
		gtData.setWhereCls(whereCls);
		gtData.setBreakDown(breakDown);
	}

	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}

	public void setBreakDown(String breakDown) {
		this.breakDown = breakDown;
	}
}
