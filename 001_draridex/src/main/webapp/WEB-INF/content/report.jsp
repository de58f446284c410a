<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- report.do成功时的报表页：显示报表配置 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${reportConfig.reportname}</title>
</head>
<body>
<h3>${reportConfig.reportname}</h3>
<p>报表ID：<span id="reportid">${reportConfig.reportid}</span></p>
</body>
</html>
