/*
 * Renders a sliderPanel through the "sliderPanel" template. Nested SliderFrameBean tags call
 * addFrame as they end, so the frames are collected before this bean's evaluateExtraParams runs.
 * That method then passes the panel, timeout, sizes and the total strip width to the template.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.service.tags.SliderFrame;
import cn.draridex.framework.service.tags.SliderPanel;

import com.opensymphony.xwork2.util.ValueStack;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

@StrutsTag(name="sliderPanel", tldTagClass="cn.draridex.framework.web.tags.SliderPanelTag", description="滚动展示实时数据")
public class SliderPanelBean extends UIBean {
    public static final String TEMPLATE = "sliderPanel";

	private String init;
	private String timeout;
	private SliderPanel sliderPanel = new SliderPanel();
	private String width;
	private String height;
	
	public SliderPanelBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		super(stack, req, res);
		System.out.println("_____SliderPanelBean___SliderPanelBean________");
	}

	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	protected void evaluateExtraParams() {
		System.out.println("_____SliderPanelBean___evaluateExtraParams________");
		super.evaluateExtraParams();
		if(init != null && init.trim().length() > 0){
			sliderPanel.setInit(findString(this.init));
		}
		// Unlike init, timeout is copied onto the panel and into the parameters without being
		// resolved on the value stack.
		sliderPanel.setTimeout(this.timeout);
		addParameter("sliderPanel", sliderPanel);
		addParameter("timeout", this.timeout);
		// width and height are taken as bare numbers and get "px" appended, e.g. "300" becomes
		// "300px".
		addParameter("height", height+"px");
		addParameter("width", width+"px");
		// ulwidth is the sum of the frame widths with "px" removed, using 600 for a frame without
		// a width. Frames "200px" and unset give 800, sent as "800px". A width that is not an
		// integer once "px" is removed makes parseInt throw NumberFormatException.
		int ulwidth = 0;
		String framewidth = null;
		for(SliderFrame frame : sliderPanel.getFrames()){
			framewidth = frame.getWidth();
			ulwidth += Integer.parseInt((framewidth != null?framewidth.replace("px", ""):"600"));
		}
		
		addParameter("ulwidth", ulwidth+"px");
		System.out.println("_____SliderPanelBean___evaluateExtraParams_____ulwidth___"+ulwidth);
	}

	/**
	 * Creates the list on first use; frames are kept in the order added.
	 */
	public void addFrame(SliderFrame sliderFrame) {
		if(sliderPanel.getFrames() == null){
			sliderPanel.setFrames(new ArrayList<SliderFrame>());
		}
		sliderPanel.getFrames().add(sliderFrame);
	}

	@StrutsTagAttribute(description="标签初始化函数", type="String", defaultValue="null")
	public void setInit(String init) {
		this.init = init;
	} 
	@StrutsTagAttribute(description="标签初始化函数", type="String", defaultValue="null")
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
	@StrutsTagAttribute(description="标签初始化函数", type="String", defaultValue="null")
	public void setWidth(String width) {
		this.width = width;
	} 
	@StrutsTagAttribute(description="标签初始化函数", type="String", defaultValue="null")
	public void setheight(String height) {
		this.height = height;
	}
	public SliderPanel getSliderPanel() {
		return sliderPanel;
	}
	/**
	 * Replaces the whole panel, frames included.
	 */
	public void setSliderPane(SliderPanel sliderPanel) {
		this.sliderPanel = sliderPanel;
	} 
}
