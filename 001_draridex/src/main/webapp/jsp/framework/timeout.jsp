<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>会话超时</title>
</head>
<body>
未登录或会话已超时，请<a href="<%=request.getContextPath()%>/jsp/framework/login.jsp" target="_top">重新登录</a>。
</body>
</html>
