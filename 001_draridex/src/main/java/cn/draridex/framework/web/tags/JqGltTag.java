/*
 * JSP tag handler that builds a JqGltBean. In populateParams it pushes each attribute field onto
 * the bean, along with a GltService fetched by name through Util.getBean and the context path of
 * the page's request. The fields hold the tag defaults, so attributes the page leaves out keep
 * values such as whereCls 1=2, pageSize 20, maxPageSize 200 and heights taken from Environment.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.Util;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

/**
 * grid list tag component. 
 * 
 */
public class JqGltTag extends AbstractUITag {
	String editable="false";
	String whereCls="1=2";
	String width ="95%";	
	String colorfun;
	String dsId;
	/**
	 * hasTitle, hasPage and showContent are plain booleans passed through unevaluated, while most
	 * other attributes are strings the bean receives exactly as set.
	 */
	boolean hasTitle=true;
	String expBtns = "";
	boolean hasPage =true;
	boolean showContent=true;
	String data;
	String dataService;
	String queryService;
	String pageSize="20";
	String maxPageSize="200";
	/**
	 * The heights are read from Environment when the tag object is constructed, not on each
	 * render.
	 */
	String height=Environment.getDefaultGltHeight();
	String headerHeight=Environment.getDefaultGltHeaderHeight();
	String textOverflow;
	String jsonParam;
	String jsonNavGrid;
	private static final long serialVersionUID = 1L;
	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req,HttpServletResponse res) {		
		return new JqGltBean(stack,req,res);		
	}

	@Override
	protected void populateParams() {		
		super.populateParams();
		JqGltBean glt = (JqGltBean)component;
		glt.setEditable(editable);
		glt.setWhereCls(whereCls);
		glt.setWidth(width);
		glt.setColorfun(colorfun);
		glt.setDsId(dsId);
		glt.setData(data);
		glt.setDataService(dataService);
		glt.setQueryService(queryService);
		glt.setHasTitle(hasTitle);
		glt.setExpBtns(expBtns);
		glt.setHasPage(hasPage);
		glt.setTextOverflow(textOverflow);
		// Null JSON attributes become the empty object literal {}, so the bean never receives null
		// for these two.
		glt.setJsonParam(jsonParam==null?"{}":jsonParam);
		glt.setJsonNavGrid(jsonNavGrid==null?"{}":jsonNavGrid);
		// pageSize is evaluated on the value stack as an Integer, so it may be an expression.
		// maxPageSize below goes straight to Integer.parseInt, so it must be a plain number such
		// as 200, or a NumberFormatException is thrown.
		if(pageSize!=null)
			glt.setPageSize((Integer)getStack().findValue(pageSize, Integer.class));
		if(maxPageSize!=null)
			glt.setMaxPageSize(Integer.parseInt(maxPageSize));
		glt.setHeight(height);
		glt.setHeaderHeight(headerHeight);
		glt.setShowContent(showContent);
		// The service is looked up under the bean name gltService on every populateParams call.
		glt.setGltService(Util.getBean("gltService", GltService.class));
		glt.setCtx(((HttpServletRequest)pageContext.getRequest()).getContextPath());
	}   
	
	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
    
	public void setWidth(String width) {
		this.width = width;
	}
    
	public void setColorfun(String colorfun) {
		this.colorfun = colorfun;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public void setHasTitle(boolean hasTitle) {
		this.hasTitle = hasTitle;
	}

	public void setHasPage(boolean hasPage) {
		this.hasPage = hasPage;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataService(String dataService) {
		this.dataService = dataService;
	}

	public void setQueryService(String queryService) {
		this.queryService = queryService;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setMaxPageSize(String maxPageSize) {
		this.maxPageSize = maxPageSize;
	}

	public void setShowContent(boolean showContent) {
		this.showContent = showContent;
	}
	
	public void setExpBtns(String expBtns) {
		this.expBtns = expBtns;
	}	

	public void setHeight(String height) {
		this.height = height;
	}


	public void setHeaderHeight(String headerHeight) {
		this.headerHeight = headerHeight;
	}


	public void setTextOverflow(String textOverflow) {
		this.textOverflow = textOverflow;
	}


	public String getJsonParam() {
		return jsonParam;
	}


	public void setJsonParam(String jsonParam) {
		this.jsonParam = jsonParam;
	}


	public String getJsonNavGrid() {
		return jsonNavGrid;
	}


	public void setJsonNavGrid(String jsonNavGrid) {
		this.jsonNavGrid = jsonNavGrid;
	}


	public void setEditable(String editable) {
		this.editable = editable;
	}
}
