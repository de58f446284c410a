<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- uploadyx.do：上传影像页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>上传影像</title>
</head>
<body>
<h3>上传影像</h3>
<% String action = "uploadyx"; boolean upload = true; %><%@ include file="/WEB-INF/jspf/attachments.jspf" %>
</body>
</html>
