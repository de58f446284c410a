<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
<script>
function doLogin(form) {
	var xhr = new XMLHttpRequest();
	xhr.open("POST", "<%=request.getContextPath()%>/ajaxlogin.do");
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	xhr.setRequestHeader("X-Requested-With", "XMLHttpRequest");
	xhr.onload = function() {
		var rst = JSON.parse(xhr.responseText);
		if (rst.FHZ == "1") {
			location.href = "<%=request.getContextPath()%>/framework/mainframe.do";
		} else {
			document.getElementById("msg").innerHTML = rst.MSG;
		}
	};
	xhr.send("username=" + encodeURIComponent(form.username.value) + "&password=" + encodeURIComponent(form.password.value));
	return false;
}
</script>
</head>
<body>
<form onsubmit="return doLogin(this);">
	用户名：<input type="text" name="username"/><br/>
	密码：<input type="password" name="password"/><br/>
	<input type="submit" value="登录"/>
	<div id="msg"></div>
</form>
</body>
</html>
