<#-- 流程图（WfProcessImageBean）：流程图片上以边框标出当前环节 -->
<div class="wf-img-info">流程状态：${parameters.processInstance.STATUS!?html}　当前环节：${(parameters.curWorkItem.ACTION_DEF_NAME!"开始")?html}</div>
<div class="wf-img" style="position:relative;width:${parameters.imgWidth?c}px;height:${parameters.imgHeight?c}px">
<img src="${parameters.imgPath?html}" width="${parameters.imgWidth?c}" height="${parameters.imgHeight?c}" alt="${parameters.processInstance.PROCESS_DEF_ID!?html}"/>
<#if parameters.boxX??><div class="wf-img-box" style="position:absolute;left:${parameters.boxX?c}px;top:${parameters.boxY?c}px;width:${parameters.boxWidth?c}px;height:${parameters.boxHeight?c}px;border:${parameters.borderWidth?c}px solid ${parameters.borderColor?html}"></div></#if>
</div>
