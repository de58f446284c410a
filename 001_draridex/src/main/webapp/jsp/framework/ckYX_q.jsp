<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- uploadyx!ck.do：查看影像页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>查看影像</title>
</head>
<body>
<h3>查看影像</h3>
<% String action = "uploadyx"; boolean upload = false; %><%@ include file="/WEB-INF/jspf/attachments.jspf" %>
</body>
</html>
