<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:wfImg processInstanceId="${param.pid}" currentWiId="${param.wi}" processDefId="${param.def}"/>
