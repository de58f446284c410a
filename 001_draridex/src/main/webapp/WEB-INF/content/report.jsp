<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.runqian.report4.dataset.DataSet" %>
<%-- report.do的报表页：报表配置及其数据集（列名，然后各行）；报表配置有误时显示其消息 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${reportConfig.reportname}</title>
</head>
<body>
<h3>${reportConfig.reportname}</h3>
<p>报表ID：<span id="reportid">${reportConfig.reportid}</span></p>
<p>${exception.message}</p>
<% DataSet ds = (DataSet) request.getAttribute("dataSet");
if (ds != null) { %>
<table border="1">
<tr><% for (int i = 0; i < ds.getColCount(); i++) { %><th><%=ds.getColName(i)%></th><% } %></tr>
<% for (int r = 0; r < ds.getRowCount(); r++) { %>
<tr><% for (Object value : ds.getRow(r)) { %><td><%=value == null ? "" : value%></td><% } %></tr>
<% } %>
</table>
<% } %>
</body>
</html>
