<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %><%@ taglib prefix="s" uri="/struts-tags" %>
<s:push value="#{'userId':'7','unit':'u1'}">
<dr:sliderPanel id="sp" width="500" height="200" timeout="3000">
<dr:sliderFrame id="f1" url="a.jsp?uid=?userId*" params="{'unit'}" width="300px"/>
<dr:sliderFrame id="f2" url="b.jsp" params="{'unit','none'}" width="200"/>
</dr:sliderPanel>
</s:push>
