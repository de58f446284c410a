<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Map,cn.draridex.framework.comm.cache.*,cn.draridex.framework.comm.iface.IDAO,
	cn.draridex.framework.util.Util,org.springframework.web.util.HtmlUtils"%>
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
<%-- 登录图片（当前有效的）及其他系统入口，启动时写入uploadImags --%>
<%
IDAO dao = Util.getBean("commDAO");
String imgs = request.getContextPath() + "/uploadImags/";
Map<String, CacheItem<Map<String, String>>> pictures = LoginPictureCache.getInstance().getAllItem(dao);
Map<String, CacheItem<Map<String, String>>> others = LoginOtherSysCache.getInstance().getAllItem(dao);
if (pictures != null) for (CacheItem<Map<String, String>> picture : pictures.values()) {
%><img src="<%=imgs%>fw_login_imgs/<%=HtmlUtils.htmlEscape(picture.getItem().get("IMGNAME"))%>"/>
<% }
if (others != null) for (CacheItem<Map<String, String>> other : others.values()) { Map<String, String> sys = other.getItem();
%><a href="<%=HtmlUtils.htmlEscape(sys.get("URL"))%>"><img src="<%=imgs%>fw_login_othersys/<%=HtmlUtils.htmlEscape(sys.get("IMGNAME"))%>"/><%=HtmlUtils.htmlEscape(sys.get("TITLE"))%></a>
<% } %>
</body>
</html>
