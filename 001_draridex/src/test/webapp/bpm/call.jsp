<%@ page contentType="text/plain;charset=UTF-8" trimDirectiveWhitespaces="true"
	import="cn.draridex.framework.util.*,cn.draridex.framework.service.BpmService,cn.draridex.framework.service.bpmworkflow.vo.IncludeParticipant" %><%--
  Calls bpmService.<method> in this request (the operator of the session) and writes the result as
  JSON; methods taking an IDTO get the request's IDTO.
--%><%
BpmService bpm = Util.getBean("bpmService", BpmService.class);
String m = request.getParameter("method");
Object r;
if ("startTask".equals(m)) {
	r = bpm.startTask(request.getParameter("processDefinitionName"), request.getParameter("recordName"),
			request.getParameter("content"), request.getParameter("jsonParam"));
} else if ("haveSignalRight".equals(m)) {
	r = bpm.haveSignalRight(BpmService.parseJsonArrayWithGson(request.getParameter("roles"), IncludeParticipant.class),
			request.getParameter("pid"), request.getParameter("nodeName"));
} else {
	r = Util.doMethod("bpmService", m, DTOUtil.getDTO());
}
out.print(BpmService.parseObjectToGson(r));
%>
