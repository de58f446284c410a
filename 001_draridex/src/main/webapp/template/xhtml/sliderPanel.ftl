<#assign pid = parameters.id!"sliderPanel">
<div id="${pid?html}" style="position:relative;overflow:hidden;width:${parameters.width?html};height:${parameters.height?html}">
<ul id="${pid?html}_ul" style="position:absolute;left:0;top:0;margin:0;padding:0;list-style:none;width:${parameters.ulwidth?html}">
<#list parameters.sliderPanel.frames as frame>
<#assign fwidth = (frame.width!"600")?replace("px", "") + "px">
<#if frame.height??><#assign fheight = frame.height?replace("px", "") + "px"><#else><#assign fheight = "100%"></#if>
<li<#if frame.id??> id="${frame.id?html}"</#if><#if frame.type??> type="${frame.type?html}"</#if> style="float:left;width:${fwidth?html}"><#rt/>
<iframe src="${(frame.url!"about:blank")?html}" frameborder="0" style="width:${fwidth?html};height:${fheight?html}"></iframe></li>
</#list>
</ul>
</div>
<script type="text/javascript">
(function() {
	var ul = document.getElementById("${pid?js_string}_ul"), index = 0;
	function show(i) {
		index = (i + ul.children.length) % ul.children.length;
		ul.style.left = -ul.children[index].offsetLeft + "px";
	}
	ul.show = show;
<#if parameters.sliderPanel.init?has_content>
	${parameters.sliderPanel.init}(ul);
</#if>
<#if parameters.timeout?has_content>
	setInterval(function() { show(index + 1); }, ${parameters.timeout?js_string});
</#if>
})();
</script>
