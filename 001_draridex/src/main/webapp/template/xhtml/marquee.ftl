<marquee id="${parameters.id?html}"<#rt/>
<#if parameters.behavior??> behavior="${parameters.behavior?html}"</#if><#rt/>
<#if parameters.direction??> direction="${parameters.direction?html}"</#if><#rt/>
<#if parameters.loop??> loop="${parameters.loop?html}"</#if><#rt/>
<#if parameters.scrollAmount??> scrollamount="${parameters.scrollAmount?html}"</#if><#rt/>
<#if parameters.scrollDelay??> scrolldelay="${parameters.scrollDelay?html}"</#if><#rt/>
<#if parameters.styles??> style="${parameters.styles?html}"</#if>><#rt/>
${(parameters.message!"")?html}</marquee>
