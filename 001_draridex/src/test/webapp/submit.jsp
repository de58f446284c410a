<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="dr" uri="/draridex-tags" %>
<form method="post" action="<%=request.getContextPath()%>/submit.do"><dr:token/></form>
