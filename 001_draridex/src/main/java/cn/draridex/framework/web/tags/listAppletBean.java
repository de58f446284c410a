/*
 * Struts2 UI component behind the listApplet JSP tag. It holds the tag's string settings and, when
 * the component is evaluated for rendering, copies each one into the template parameter map so the
 * listApplet template can read them by name. The tag class fills these fields through the setters
 * before rendering, and evaluateExtraParams then publishes them. Unless a setter replaces them,
 * the template sees empty strings rather than null, and a width of 950 and a height of 400.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

@StrutsTag(name="listApplet",tldTagClass="cn.draridex.framework.web.tags.listAppletTag",description="滚动展示实时数据")
public class listAppletBean extends UIBean {

    /**
     * Returned by getDefaultTemplate, so it is the template used when no template attribute
     * overrides it.
     */
    public static final String TEMPLATE = "listApplet";
	/**
	 * Request context path; the tag fills it from the servlet request, not from a page attribute.
	 */
	private String ctx = "";
    private String listTitle = "";
    private String fnGetListHeader="";
    private String fnOnGetJsessionid="";
    private String fnOnGetParams="";
    private String fnOnFail="";
    private String serviceMethod="";
    /**
     * Width and height stay strings and reach the template unchanged. The tag only overrides them
     * with a non-empty value, so 950 and 400 are the effective defaults.
     */
    private String listWidth = "950";
    private String listHeight = "400";
    /**
     * Id of the current HTTP session, supplied by the tag. This class has no getter for it, so it
     * reaches the template only through the parameter map.
     */
    private String jsessionid = "";
    
    public listAppletBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
        super(stack, request, response);
    }
 
    protected String getDefaultTemplate() {
        return TEMPLATE;
    }
    
    @Override
    protected void evaluateExtraParams() {
        // Calling the superclass first keeps whatever extra parameters UIBean adds. Each
        // addParameter below then stores one field under the field's own name, so template lookups
        // must use exactly these keys.
        super.evaluateExtraParams();
        addParameter("fnGetListHeader", fnGetListHeader);
        addParameter("fnOnFail", fnOnFail);
        addParameter("listTitle", listTitle);
        addParameter("fnOnGetParams", fnOnGetParams);
        addParameter("fnOnGetJsessionid", fnOnGetJsessionid);
        addParameter("serviceMethod", serviceMethod);
        addParameter("ctx", ctx);
        addParameter("jsessionid", jsessionid);
        addParameter("listHeight", listHeight);
        addParameter("listWidth", listWidth);
    }
    
    /**
     * Each getter and setter carries the same attribute annotation as tag metadata; jsessionid,
     * listWidth and listHeight have only setters.
     */
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public String getListTitle() {
		return listTitle;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public String getFnGetListHeader() {
		return fnGetListHeader;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setFnGetListHeader(String fnGetListHeader) {
		this.fnGetListHeader = fnGetListHeader;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public String getFnOnGetJsessionid() {
		return fnOnGetJsessionid;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setFnOnGetJsessionid(String fnOnGetJsessionid) {
		this.fnOnGetJsessionid = fnOnGetJsessionid;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public String getFnOnGetParams() {
		return fnOnGetParams;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setFnOnGetParams(String fnOnGetParams) {
		this.fnOnGetParams = fnOnGetParams;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public String getFnOnFail() {
		return fnOnFail;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setFnOnFail(String fnOnFail) {
		this.fnOnFail = fnOnFail;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public String getServiceMethod() {
		return serviceMethod;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setServiceMethod(String serviceMethod) {
		this.serviceMethod = serviceMethod;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setListWidth(String listWidth) {
		this.listWidth = listWidth;
	}
    @StrutsTagAttribute(description="标签初始化函数",type="String",defaultValue="null")
	public void setListHeight(String listHeight) {
		this.listHeight = listHeight;
	}
	/**
	 * ctx has no attribute annotation because its value comes from the request rather than from
	 * the page author.
	 */
	public String getCtx() {
		return ctx;
	}
	public void setCtx(String ctx) {
		this.ctx = ctx;
	}
}
