<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:marquee id="tag_mq_proc" inparams='{"LOGINID":"admin"}'/>
