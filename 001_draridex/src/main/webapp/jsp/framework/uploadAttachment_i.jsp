<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- uploadattach.do：上传附件页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>上传附件</title>
</head>
<body>
<h3>上传附件</h3>
<% String action = "uploadattach"; boolean upload = true; %><%@ include file="/WEB-INF/jspf/attachments.jspf" %>
</body>
</html>
