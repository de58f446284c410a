<#-- 工作流按钮栏（BpmWorkflowBean）：表单内为标签体及流程参数；按钮取当前环节的流向，点击时填入opType、transition后提交 -->
<form id="${parameters.formName!?html}" name="${parameters.formName!?html}" method="post" action="${parameters.serviceObject!?html}">
<input type="hidden" name="pid" value="${parameters.pid!?html}"/>
<input type="hidden" name="wid" value="${parameters.wid!?html}"/>
<input type="hidden" name="processDefinitionName" value="${parameters.wfName!?html}"/>
<input type="hidden" name="recordName" value="${parameters.recordName!?html}"/>
<input type="hidden" name="nodeName" value="${parameters.curNodeName!?html}"/>
<input type="hidden" name="curNodeRoles" value="${parameters.curNodeRoles!?html}"/>
<input type="hidden" name="opType" value=""/>
<input type="hidden" name="transition" value=""/>
<input type="hidden" name="accepter" value=""/>
<input type="hidden" name="accepterOrg" value="${parameters.bae006!?html}"/>
<input type="hidden" name="accepterUnitId" value="${parameters.unitId!?html}"/>
<input type="hidden" name="isDialog" value="${parameters.isDialog?string("true", "false")}"/>
<input type="hidden" name="isCascadeReceiver" value="${parameters.isCascadeReceiver!?html}"/>
<input type="hidden" name="operId" value="${parameters.operId!?html}"/>
<input type="hidden" name="operTime" value="${parameters.operTime!?html}"/>
${parameters.body!}
<#if parameters.isShowBZ>
<div class="wf-comment">备注：<textarea name="comment"></textarea></div>
</#if>
<#if parameters.isUploadFile>
<div class="wf-upload">附件：<input type="file" name="upload"/></div>
</#if>
<div class="wf-buttons">
<#list parameters.btnlist![] as btn>
<button type="submit" class="wf-btn" to="${btn.to!?html}" roleid="${btn.roleid!?html}" onclick="this.form.opType.value='signal';this.form.transition.value='${btn.text!?js_string?html}'">${btn.text!?html}</button>
</#list>
<#if parameters.showBackBtn! == "true">
<button type="submit" class="wf-back" to="${parameters.previousNodeName!?html}" roleid="${parameters.previousNodeRoles!?html}" onclick="this.form.opType.value='rollback';this.form.accepter.value='${parameters.previousAssigment!?js_string?html}';this.form.accepterOrg.value='${parameters.previousAssigmentType!?js_string?html}'">退回</button>
</#if>
<#if parameters.showSaveBtn! == "true">
<button type="submit" class="wf-save" onclick="this.form.opType.value='save'">保存</button>
</#if>
<#if parameters.rtnURL?has_content>
<button type="button" class="wf-return" onclick="location.href='${parameters.rtnURL?js_string?html}'">返回</button>
</#if>
</div>
</form>
<#if parameters.historyList??>
<table class="wf-history">
<tr><th>序号</th><th>环节</th><th>状态</th><th>办理人</th><th>办理机构</th><th>时间</th></tr>
<#list parameters.historyList as row>
<tr><td>${row_index + 1}</td><td>${row.NODE_NAME!?html}</td><td>${row.STATE_NAME!?html}</td><td>${row.APPROVAL_PERSON!?html}</td><td>${row.APPROVAL_ORGAN!?html}</td><td><#if row.CREATE_TIME??>${row.CREATE_TIME?string("yyyy-MM-dd HH:mm:ss")}</#if></td></tr>
</#list>
</table>
</#if>
