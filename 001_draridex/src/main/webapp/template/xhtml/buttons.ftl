<#list parameters.btnArr as btn>
<#assign attrs>
<#if btn.id?has_content> id="${btn.id?html}"</#if><#if btn.mode?has_content> mode="${btn.mode?html}"</#if><#rt/>
<#if btn.title?has_content> title="${btn.title?html}"</#if><#if btn.onclick?has_content> onclick="${btn.onclick?html}"</#if><#rt/>
<#if btn.keycomb?has_content> keycomb="${btn.keycomb?html}"</#if><#if btn.delay?has_content> delay="${btn.delay?html}"</#if><#rt/>
<#if btn.jsClassObj?has_content> jsClassObj="${btn.jsClassObj?html}"</#if><#if btn.readonly! == "true"> disabled="disabled"</#if><#rt/>
<#if btn.visibled! == "false"> style="display:none"</#if><#rt/>
</#assign>
<#if !btn.type?has_content || btn.type == "a">
<a href="${(btn.href!"")?html}"${attrs}>${(btn.name!"")?html}</a>
<#else>
<#assign label = btn.value!""><#if !label?has_content><#assign label = btn.name!""></#if>
<input type="${btn.type?html}" value="${label?html}"${attrs}/>
</#if>
</#list>
