<applet<#if parameters.id??> id="${parameters.id?html}" name="${parameters.id?html}"</#if> code="ListApplet.class" codebase="${parameters.ctx?html}/applet/"<#rt/>
 width="${parameters.listWidth?html}" height="${parameters.listHeight?html}" mayscript="true">
<param name="ctx" value="${parameters.ctx?html}"/>
<param name="jsessionid" value="${parameters.jsessionid?html}"/>
<param name="listTitle" value="${parameters.listTitle?html}"/>
<param name="serviceMethod" value="${parameters.serviceMethod?html}"/>
<param name="fnGetListHeader" value="${parameters.fnGetListHeader?html}"/>
<param name="fnOnGetParams" value="${parameters.fnOnGetParams?html}"/>
<param name="fnOnGetJsessionid" value="${parameters.fnOnGetJsessionid?html}"/>
<param name="fnOnFail" value="${parameters.fnOnFail?html}"/>
</applet>
