<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>主页面</title>
<script>
function doLogout() {
	var xhr = new XMLHttpRequest();
	xhr.open("POST", "<%=request.getContextPath()%>/ajaxlogin!logout.do");
	xhr.setRequestHeader("X-Requested-With", "XMLHttpRequest");
	xhr.onload = function() {
		location.href = "<%=request.getContextPath()%>/jsp/framework/login.jsp";
	};
	xhr.send();
}
</script>
</head>
<body>
欢迎，${sessionScope.OPERATOR.operName}！<a href="javascript:doLogout()">退出</a>
</body>
</html>
