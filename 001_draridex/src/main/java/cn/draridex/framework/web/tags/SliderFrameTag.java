/*
 * JSP tag for one frame of a slider panel: it creates a SliderFrameBean and copies id, type, url,
 * params, width and height onto it.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * sliderFrame标签：sliderPanel中的一帧
 */
public class SliderFrameTag extends ComponentTagSupport {
	private static final long serialVersionUID = 1L;
	/**
	 * All attributes are held as raw strings and passed on unevaluated; each is null when omitted.
	 */
	private String type;
	private String url;
	private String params;
	private String width;
	private String height;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new SliderFrameBean(stack);
	}

	@Override
	protected void populateParams() {
		super.populateParams();
		SliderFrameBean frame = (SliderFrameBean) component;
		// The bean's setters for id, url and params are the lower-case setid, seturl and
		// setparams, so a rename on either side must keep these calls matching.
		frame.setid(id);
		frame.setType(type);
		frame.seturl(url);
		frame.setparams(params);
		frame.setWidth(width);
		frame.setHeight(height);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
