<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:jqGlt id="tag_glt" whereCls="OPERID<='1002'" pageSize="10" hasTitle="false">
<dr:gltWhere id="fw_dict_operator" whereCls="LOGINID='admin'"/>
</dr:jqGlt>
