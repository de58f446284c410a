<%@ page trimDirectiveWhitespaces="true" import="cn.draridex.framework.util.*" %><%--
  按serviceId（bean名称）和method调用服务，方法入参为当前请求的IDTO，返回的字节（如字典压缩包）原样输出
--%><%
byte[] data = (byte[]) Util.doMethod(request.getParameter("serviceId"), request.getParameter("method"), DTOUtil.getDTO());
response.setContentType("application/octet-stream");
response.getOutputStream().write(data);
out.clear();
out = pageContext.pushBody();
%>
