<#assign gid = parameters.id>
<div style="width:${(parameters.width!"100%")?html}">
<table id="${gid?html}"></table>
<#if parameters.hasPage>
<div id="${gid?html}_pager"></div>
</#if>
</div>
<style type="text/css">
<#if parameters.headerHeight?has_content>
#gview_${gid?html} .ui-jqgrid-htable th { height: ${parameters.headerHeight?replace("px", "")?html}px; }
</#if>
<#if parameters.textOverflow?has_content>
#${gid?html} td { white-space: nowrap; overflow: hidden; text-overflow: ${parameters.textOverflow?html}; }
</#if>
</style>
<script type="text/javascript">
jQuery(function($) {
	var grid = $("#${gid?js_string}");
	grid.jqGrid($.extend({
		url: "${parameters.ctx?js_string}/jqGltPage.do",
		mtype: "POST",
<#if parameters.data?has_content>
		datatype: "local",
		data: ${parameters.data},
<#else>
		datatype: "${parameters.showContent?string("json", "local")}",
</#if>
		postData: ${parameters.postData},
		prmNames: {rows: "pageSize"},
		serializeGridData: function(p) { p.rowstart = (p.page - 1) * p.pageSize + 1; return p; },
		jsonReader: {root: "rows", total: "totalPage", records: "records", repeatitems: false},
		colModel: ${parameters.colModel},
		rowNum: ${parameters.pageSize?c},
		rowList: [${parameters.pageSize?c}, ${parameters.maxPageSize?c}],
		height: "${(parameters.height!"auto")?js_string}",
		autowidth: true,
<#if parameters.hasPage>
		pager: "#${gid?js_string}_pager",
</#if>
<#if parameters.colorfun?has_content>
		afterInsertRow: function(rowid, rowdata) { var color = ${parameters.colorfun}(rowdata); if (color) { $("#" + rowid, this).css("color", color); } },
</#if>
		expBtns: "${(parameters.expBtns!"")?js_string}"
	}, ${parameters.jsonParam!"{}"}));
<#if parameters.hasPage>
	grid.jqGrid("navGrid", "#${gid?js_string}_pager", ${parameters.jsonNavGrid!"{}"});
</#if>
<#if !parameters.hasTitle>
	$("#gview_${gid?js_string} .ui-jqgrid-hdiv").hide();
</#if>
});
</script>
