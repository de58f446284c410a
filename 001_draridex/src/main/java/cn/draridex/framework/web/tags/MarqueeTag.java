/*
 * JSP handler for the marquee tag. It holds page attributes with defaults of scroll behavior, left
 * direction, loop -1, scrollAmount 12 and scrollDelay 42, and it creates a MarqueeBean. In
 * populateParams it copies each attribute onto the bean and injects the marqueeService bean,
 * fetched by name through Util.getBean.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.service.tags.MarqueeService;
import cn.draridex.framework.util.Util;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

/**
 * MarqueeTag tag. 
 * 
 */
public class MarqueeTag extends AbstractUITag {
	/**
	 * The accessors for id are the lower-case getid and setid, unlike the camel-case pairs for the
	 * other attributes. populateParams sends this field to the bean.
	 */
	private String id = "id";
	private String behavior = "scroll";
	private String direction = "left";
	private String loop = "-1";
	private String scrollAmount = "12";
	private String scrollDelay = "42";
	/**
	 * inparams and styles have no default and reach the bean as null when not set. inparams is
	 * also what MarqueeBean passes to the service.
	 */
	private String inparams;
	private String styles;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req,HttpServletResponse res) {		
		return new MarqueeBean(stack,req,res);		
	}

	@Override
	protected void populateParams() {		
		super.populateParams();
		MarqueeBean mb = (MarqueeBean)component;
		mb.setid(id);
		mb.setdirection(direction);
		mb.setbehavior(behavior);
		mb.setloop(loop);
		mb.setscrollAmount(scrollAmount);
		mb.setscrollDelay(scrollDelay);
		mb.setinparams(inparams);
		mb.setstyles(styles);
		System.out.println("________"+inparams);
		// The service is looked up on every populateParams call and must be set before the bean
		// renders.
		mb.setMarqueeService(Util.getBean("marqueeService", MarqueeService.class));
	}   

	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getBehavior() {
		return behavior;
	}

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getLoop() {
		return loop;
	}

	public void setLoop(String loop) {
		this.loop = loop;
	}

	public String getScrollAmount() {
		return scrollAmount;
	}

	public void setScrollAmount(String scrollAmount) {
		this.scrollAmount = scrollAmount;
	}

	public String getScrollDelay() {
		return scrollDelay;
	}

	public void setScrollDelay(String scrollDelay) {
		this.scrollDelay = scrollDelay;
	}

	public String getInparams() {
		return inparams;
	}

	public void setInparams(String inparams) {
		this.inparams = inparams;
	}

	public String getStyles() {
		return styles;
	}

	public void setStyles(String styles) {
		this.styles = styles;
	}
	
}
