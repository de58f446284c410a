/*
 * JSP UI tag for the slider panel: it builds a SliderPanelBean with the request and response and
 * copies the init, timeout, width and height attributes onto it.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

/**
 * sliderPanel标签：内嵌sliderFrame标签为其各帧
 */
public class SliderPanelTag extends AbstractUITag {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as strings exactly as written in the tag, with no evaluation here; null when omitted.
	 */
	private String init;
	private String timeout;
	private String width;
	private String height;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new SliderPanelBean(stack, req, res);
	}

	@Override
	protected void populateParams() {
		super.populateParams();
		// The cast holds because component is the bean built by getBean; super.populateParams has
		// already set the standard UI attributes.
		SliderPanelBean panel = (SliderPanelBean) component;
		panel.setInit(init);
		panel.setTimeout(timeout);
		panel.setWidth(width);
		// The bean's height setter is the lower-case setheight, unlike setWidth above.
		panel.setheight(height);
	}

	public void setInit(String init) {
		this.init = init;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
