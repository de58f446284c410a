/*
 * JSP tag handler that creates a listAppletBean for each use of the tag and copies its own
 * attribute values onto it. It also adds the request context path and session id taken from the
 * page. The container calls the setters below with the tag's attribute values first; Struts then
 * calls getBean and populateParams, so the bean only sees values already set on this handler.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class listAppletTag extends ComponentTagSupport {
	
	private static final long serialVersionUID = 1L;
    private String listTitle = "";
    private String fnGetListHeader="";
    private String fnOnGetJsessionid="";
    private String fnOnGetParams="";
    private String fnOnFail="";
    private String serviceMethod="";
    /**
     * These are empty by default, unlike the bean's 950 and 400, so an omitted size leaves the
     * bean's own default in place.
     */
    private String listWidth = "";
    private String listHeight = "";
    
	@Override
	public Component getBean(ValueStack valueStack, HttpServletRequest request, HttpServletResponse response) {
		return new listAppletBean(valueStack, request, response);
	}
	@Override
	protected void populateParams() {
        super.populateParams();
        
        // The cast holds because getBean always returns a listAppletBean for this tag.
        listAppletBean applet = (listAppletBean) component;
        
        applet.setFnGetListHeader(fnGetListHeader);
        applet.setFnOnFail(fnOnFail);
        applet.setListTitle(listTitle);
        applet.setFnOnGetParams(fnOnGetParams);
        applet.setFnOnGetJsessionid(fnOnGetJsessionid);
        applet.setServiceMethod(serviceMethod);
        // Only a non-null, non-empty size replaces the bean default. For example, a listHeight of
        // "" keeps 400, while "300" sends 300 to the template. The other string attributes are
        // copied even when they are empty.
        if(listHeight != null && !"".equals(listHeight)) applet.setListHeight(listHeight);
        if(listWidth != null && !"".equals(listWidth)) applet.setListWidth(listWidth);
        // These two values come from the live request and session, so the page author cannot set
        // them through the tag.
        applet.setCtx(((HttpServletRequest)pageContext.getRequest()).getContextPath());
        applet.setJsessionid(pageContext.getSession().getId());
        
	}
	/*************getter setter************************/
	public String getListTitle() {
		return listTitle;
	}
	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}
	public String getFnGetListHeader() {
		return fnGetListHeader;
	}
	public void setFnGetListHeader(String fnGetListHeader) {
		this.fnGetListHeader = fnGetListHeader;
	}
	public String getFnOnGetJsessionid() {
		return fnOnGetJsessionid;
	}
	public void setFnOnGetJsessionid(String fnOnGetJsessionid) {
		this.fnOnGetJsessionid = fnOnGetJsessionid;
	}
	public String getFnOnGetParams() {
		return fnOnGetParams;
	}
	public void setFnOnGetParams(String fnOnGetParams) {
		this.fnOnGetParams = fnOnGetParams;
	}
	public String getFnOnFail() {
		return fnOnFail;
	}
	public void setFnOnFail(String fnOnFail) {
		this.fnOnFail = fnOnFail;
	}
	public String getServiceMethod() {
		return serviceMethod;
	}
	public void setServiceMethod(String serviceMethod) {
		this.serviceMethod = serviceMethod;
	}
	public String getListWidth() {
		return listWidth;
	}
	public void setListWidth(String listWidth) {
		this.listWidth = listWidth;
	}
	public String getListHeight() {
		return listHeight;
	}
	public void setListHeight(String listHeight) {
		this.listHeight = listHeight;
	}
	
}
