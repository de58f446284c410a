<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:htmlback><p id="inner">正文</p></dr:htmlback>
<dr:htmlback htmlBack="false"><p id="plain">x</p></dr:htmlback>
