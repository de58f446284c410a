<#-- 表单防重复提交令牌（TokenBean） -->
<input type="hidden" name="_FW_SUBMIT_TOKEN_NAME" value="${parameters.name!?html}"/>
<input type="hidden" name="_FW_SUBMIT_TOKEN_VALUE" value="${parameters.uuid!?html}"/>
<input type="hidden" name="_FW_SUBMIT_PAGE" value="${parameters.page!?html}"/>
