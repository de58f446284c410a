<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>无权访问</title>
</head>
<body>
抱歉，您没有权限对此资源进行访问!<a href="<%=request.getContextPath()%>/framework/mainframe.do" target="_top">返回主页面</a>
</body>
</html>
