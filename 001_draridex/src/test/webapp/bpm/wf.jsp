<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:wf wfName="zsjy" pid="${param.pid}" formName="zsjyForm" serviceObject="zsjy.do" isShowHistory="${param.history == '1'}" rtnURL="list.jsp"><input name="title" value="申请"/></dr:wf>
