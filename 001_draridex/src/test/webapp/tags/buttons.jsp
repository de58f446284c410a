<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:buttons id="b" btnArr="save:{name:保存 为,onclick:doSave()} | del:{name:删除,type:button}"/>
<dr:buttons id="e" btnArr="add:{name:新增,title:,onclick:doAdd()} | del:{name:删,,type:button}"/>
<dr:buttons id="one" name="查询" onclick=" doQuery() " title="查询数据" readonly="true"/>
