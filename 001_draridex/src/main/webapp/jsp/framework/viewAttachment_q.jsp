<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- uploadattach!ck.do：查看附件页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>查看附件</title>
</head>
<body>
<h3>查看附件</h3>
<% String action = "uploadattach"; boolean upload = false; %><%@ include file="/WEB-INF/jspf/attachments.jspf" %>
</body>
</html>
