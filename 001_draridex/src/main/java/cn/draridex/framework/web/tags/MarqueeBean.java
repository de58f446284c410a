/*
 * Struts UI component rendered through the marquee template. evaluateExtraParams exposes the
 * scrolling options as template parameters and fetches the message text from MarqueeService, using
 * id and inparams as its inputs. setMarqueeService must be called before rendering, because
 * evaluateExtraParams calls the service directly; MarqueeTag does this in populateParams. The
 * setters are lower-case after set, and those are the names MarqueeTag calls.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.service.tags.MarqueeService;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

@StrutsTag(name = "marquee", tldTagClass = "cn.draridex.framework.web.tags.MarqueeTag", description = "滚动展示实时数据")
public class MarqueeBean extends UIBean {
	public static final String TEMPLATE = "marquee";
	/**
	 * Defaults to the literal string id. MarqueeTag passes its own id field, which also defaults
	 * to id.
	 */
	private String id = "id";
	private String behavior;
	private String direction;
	private String loop;
	private String scrollAmount;
	private String scrollDelay;
	MarqueeService marqueeService;
	private String inparams;
	private String styles;
	public MarqueeBean(ValueStack stack,
			HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		addParameter("id", id);
		// Only behavior is run through findString, so it alone may be a value-stack expression.
		// The other options go to the template exactly as set.
		addParameter("behavior", findString(behavior));
		addParameter("direction", direction);
		addParameter("loop", loop);
		addParameter("scrollAmount", scrollAmount);
		addParameter("scrollDelay", scrollDelay);
		addParameter("inparams", inparams);
		addParameter("styles", styles);
		// The message is fetched on every render, keyed by id, with inparams passed as given and
		// possibly null.
		addParameter("message", marqueeService.getMarqueenMsg(id,inparams));

	}
	@StrutsTagAttribute(description = "set id", type = "String", defaultValue = "true")
	public void setid(String id) {
		this.id = id;
	}
	@StrutsTagAttribute(description = "set behavior", type = "String", defaultValue = "true")
	public void setbehavior(String behavior) {
		this.behavior = behavior;
	}
	@StrutsTagAttribute(description = "set direction", type = "String", defaultValue = "true")
	public void setdirection(String direction) {
		this.direction = direction;
	}
	@StrutsTagAttribute(description = "set direction", type = "String", defaultValue = "true")
	public void setloop(String loop) {
		this.loop = loop;
	}
	@StrutsTagAttribute(description = "set scrollAmount", type = "String", defaultValue = "true")
	public void setscrollAmount(String scrollAmount) {
		this.scrollAmount = scrollAmount;
	}
	@StrutsTagAttribute(description = "set scrollDelay", type = "String", defaultValue = "true")
	public void setscrollDelay(String scrollDelay) {
		this.scrollDelay = scrollDelay;
	}
	@StrutsTagAttribute(description = "set inparams", type = "String", defaultValue = "true")
	public void setinparams(String inparams) {
		this.inparams = inparams;
	}
	@StrutsTagAttribute(description = "set styles", type = "String", defaultValue = "false")
	public void setstyles(String styles) {
		this.styles = styles;
	}
	public void setMarqueeService(MarqueeService marqueeService) {
		this.marqueeService = marqueeService;
	}
}
