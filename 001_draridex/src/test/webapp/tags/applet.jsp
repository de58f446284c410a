<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:listApplet listTitle="操作员" fnGetListHeader="getHeader" fnOnGetParams="getParams" fnOnGetJsessionid="getSid" fnOnFail="onFail" serviceMethod="operService.list" listWidth="800"/>
