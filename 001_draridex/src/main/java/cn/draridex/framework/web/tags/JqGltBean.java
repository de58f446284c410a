/*
 * Renders the jqGlt grid template. evaluateExtraParams fetches the grid configuration from
 * GltService by the tag id and dsId, turns each configured column into a column model, and packs
 * what the grid posts back for its pages into postData. That includes the config id, the evaluated
 * where condition, dsId, dataService, queryService and the dynamic dictionary conditions. The
 * other attributes go to the template unchanged. gltService must be set before rendering, since
 * evaluateExtraParams calls it directly.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.views.annotations.StrutsTag;

/**
 * 多记录表（表格）：以表格配置（id为配置id）生成列，数据由jqGltPage.do按条件分页取得
 */
@StrutsTag(name = "jqGlt", tldTagClass = "cn.draridex.framework.web.tags.JqGltTag", description = "多记录表标签")
public class JqGltBean extends GltBean {
	public static final String TEMPLATE = "jqGlt";
	private String editable;
	private String whereCls;
	private String width;
	private String colorfun;
	private String dsId;
	private String data;
	private String dataService;
	private String queryService;
	private boolean hasTitle;
	private String expBtns;
	private boolean hasPage;
	private String textOverflow;
	private String jsonParam;
	private String jsonNavGrid;
	private Integer pageSize;
	private int maxPageSize;
	private String height;
	private String headerHeight;
	private boolean showContent;
	private GltService gltService;
	private String ctx;

	public JqGltBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	/**
	 * 列取自表格配置（标题取多层标题的末层）；postData为jqGltPage.do的请求参数
	 */
	@Override
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		// The config id is the tag's id parameter as already evaluated by
		// super.evaluateExtraParams.
		String confid = (String) getParameters().get("id");
		Glt glt = gltService.getGlt(confid, dsId);
		List<Map<String, Object>> colModel = new ArrayList<Map<String, Object>>();
		// One model entry per configured column, in the order the configuration returns them.
		for (Map<String, String> col : glt.getColumns()) {
			Map<String, Object> model = new LinkedHashMap<String, Object>();
			String title = (String) Util.nvl(col.get("TITLE"));
			model.put("name", col.get("FIELD"));
			// Example: TITLE "Base|Name" gives label "Name"; a title without '|' gives lastIndexOf
			// -1 and so the whole title; a null TITLE becomes "" through nvl.
			model.put("label", title.substring(title.lastIndexOf('|') + 1));
			// WIDTH is added only when present and must parse as an integer; a non-numeric value
			// throws NumberFormatException while rendering.
			if (!Util.isEmpty(col.get("WIDTH"))) {
				model.put("width", Integer.valueOf(col.get("WIDTH")));
			}
			model.put("align", col.get("ALIGN"));
			// Only the exact string "true" makes columns editable, and the flag applies to every
			// column alike.
			model.put("editable", "true".equals(editable));
			colModel.add(model);
		}
		Map<String, String> postData = new LinkedHashMap<String, String>();
		postData.put("confid", confid);
		// whereCls is evaluated as a value stack expression through findString; an unresolved or
		// null result is posted as "".
		postData.put("whereCls", (String) Util.nvl(findString(whereCls)));
		postData.put("dsId", (String) Util.nvl(dsId));
		postData.put("dataService", (String) Util.nvl(dataService));
		postData.put("queryService", (String) Util.nvl(queryService));
		postData.put("dynDictWhereCls", whereClsMap.isEmpty() ? "" : new GsonBuilder().disableHtmlEscaping().create().toJson(whereClsMap));
		addParameter("ctx", ctx);
		// colModel and postData use default Gson, which does escape HTML-sensitive characters in
		// labels and values.
		addParameter("colModel", new Gson().toJson(colModel));
		addParameter("postData", new Gson().toJson(postData));
		addParameter("width", width);
		addParameter("height", height);
		addParameter("headerHeight", headerHeight);
		addParameter("textOverflow", textOverflow);
		addParameter("colorfun", colorfun);
		addParameter("data", data);
		addParameter("hasTitle", hasTitle);
		addParameter("hasPage", hasPage);
		addParameter("showContent", showContent);
		addParameter("expBtns", expBtns);
		// pageSize is an Integer and stays null when unset, while maxPageSize is an int and
		// defaults to 0.
		addParameter("pageSize", pageSize);
		addParameter("maxPageSize", maxPageSize);
		addParameter("jsonParam", jsonParam);
		addParameter("jsonNavGrid", jsonNavGrid);
	}

	public void setEditable(String editable) {
		this.editable = editable;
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

	public void setData(String data) {
		this.data = data;
	}

	public void setDataService(String dataService) {
		this.dataService = dataService;
	}

	public void setQueryService(String queryService) {
		this.queryService = queryService;
	}

	public void setHasTitle(boolean hasTitle) {
		this.hasTitle = hasTitle;
	}

	public void setExpBtns(String expBtns) {
		this.expBtns = expBtns;
	}

	public void setHasPage(boolean hasPage) {
		this.hasPage = hasPage;
	}

	public void setTextOverflow(String textOverflow) {
		this.textOverflow = textOverflow;
	}

	public void setJsonParam(String jsonParam) {
		this.jsonParam = jsonParam;
	}

	public void setJsonNavGrid(String jsonNavGrid) {
		this.jsonNavGrid = jsonNavGrid;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setMaxPageSize(int maxPageSize) {
		this.maxPageSize = maxPageSize;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setHeaderHeight(String headerHeight) {
		this.headerHeight = headerHeight;
	}

	public void setShowContent(boolean showContent) {
		this.showContent = showContent;
	}

	public void setGltService(GltService gltService) {
		this.gltService = gltService;
	}

	public void setCtx(String ctx) {
		this.ctx = ctx;
	}
}
