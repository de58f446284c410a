<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>修改密码</title>
</head>
<body>
您的密码尚未修改，修改密码后才能使用系统的功能。
<form method="post" action="<%=request.getContextPath()%>/framework/security/pwdrest.do">
	原密码：<input type="password" name="oldPassword"/><br/>
	新密码：<input type="password" name="newPassword"/><br/>
	<input type="submit" value="修改"/>
	<div id="msg">${MSG}</div>
</form>
</body>
</html>
