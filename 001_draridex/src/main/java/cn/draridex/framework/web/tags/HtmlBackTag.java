/*
 * JSP tag handler that creates an HtmlBackBean and copies its htmlBack attribute onto it.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class HtmlBackTag extends AbstractUITag {
    public String htmlBack = "true";

	public Component getBean(ValueStack stack, HttpServletRequest req,
			HttpServletResponse res) {
		return new HtmlBackBean(stack, req, res);		
	}

	public String getHtmlBack() {
		return htmlBack;
	}

	public void setHtmlBack(String htmlBack) {
		this.htmlBack = htmlBack;		
	}
		
	@Override
	protected void populateParams() {		
		super.populateParams();		
		HtmlBackBean htmlback = (HtmlBackBean)component;
		// The attribute is evaluated on the value stack into a Boolean. A null or empty value
		// leaves the bean's default of true.
		if(this.htmlBack != null && this.htmlBack.length()>0){
			htmlback.setHtmlBack((Boolean)findValue(this.htmlBack, Boolean.class));		
		}
	}
	
}
