<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:gt id="gt1">
<dr:gtWhere id="tag_gt_sql" whereCls="LOGINID = ?"/>
<dr:gtData id="tag_gt_sql" whereCls="LOGINID='admin'"/>
<input name="LOGINID"/>
</dr:gt>
<dr:gt id="gt2"><dr:gtData id="tag_gt_sql" whereCls="LOGINID in ('admin','user')" breakDown="true"/></dr:gt>
<dr:gt id="gt3"><dr:gtData id="tag_gt_sql" whereCls="1 = 2"/></dr:gt>
