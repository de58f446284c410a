/*
 * Renders the workflow section of a form through the "bpmwf" template. The companion tag class
 * sets the fields, and Struts then calls evaluateExtraParams. That method turns the fields, the
 * current user's details and the current time into template parameters. It then asks BpmService
 * for the workflow state of the given process and task, and publishes the buttons and the current
 * and previous node data. It adds the process history when requested. At the end the tag body goes
 * to the template as the "body" parameter instead of being written directly.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.service.BpmService;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.Util;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@org.apache.struts2.views.annotations.StrutsTag(name = "wf", tldTagClass = "cn.draridex.framework.web.tags.BpmWorkflowTag", description = "工作流标签")
public class BpmWorkflowBean extends UIBean{
	/**
	 * Looked up from the bean container on every evaluateExtraParams call, so it is null before
	 * that method runs.
	 */
	private BpmService bpmservice;
	private static final Logger LOGGER = LoggerFactory.getLogger(BpmWorkflowBean.class);
	public static final String TEMPLATE = "bpmwf";
	/**
	 * Sent to BpmService as "processDefinitionName" alongside pid and wid.
	 */
	private String wfName;//工作流定义Key
	private String formName = "wfForm";//业务表单的标识
	private String serviceObject;//标准表单的方法调用的完整路径
	private String ctx;
	/**
	 * Keys both the workflow data lookup and, when history is shown, the history lookup.
	 */
	private String pid;
	private String wid;
	/**
	 * Defaults to "" so the template gets an empty string rather than null when the attribute is
	 * not set.
	 */
	private String rtnURL = "";
	private boolean isShowBZ = false;//false:不显示备注项录入,true:显示备注项录入
	private boolean isShowHistory = false;//false:不显示流程历史,true:显示流程历史 
	private boolean isCascadeReceiver = false;//false:只显示所指机构的人员列表,true:显示所指机构的下属机构的选择人员
	private String jsonParam;//json格式的参数
	
	private boolean isDialog = true;//true:弹出选择操作员的对话框,false:直接提交
	private boolean isUploadFile = false;//true:显示上传附件操作选项,false:不显示
	private String recordName;
	
	
	public BpmWorkflowBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		super(stack, req, res);
	}


	/**
	 * The order matters: "showSaveBtn" is first set to "true" and is only switched to "false"
	 * after every workflow lookup below succeeds. If any step throws, the parameters added before
	 * the failure remain, the workflow ones after it are absent, and the save button flag stays
	 * "true".
	 */
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		bpmservice = Util.getBean("bpmService",BpmService.class);
		this.addParameter("formName", formName);
		this.addParameter("wfName", wfName);
		this.addParameter("serviceObject", serviceObject);
		this.addParameter("ctx", ctx);
		this.addParameter("isShowBZ", isShowBZ);
		this.addParameter("isShowHistory", isShowHistory);
		this.addParameter("isDialog", isDialog);
		this.addParameter("isUploadFile", isUploadFile);
		this.addParameter("rtnURL", rtnURL);
		this.addParameter("recordName", recordName);
		// Unlike the other flags, which go in as Boolean objects, this one is passed as the string
		// "true" or "false", so the template must compare it as text.
		this.addParameter("isCascadeReceiver", String.valueOf(isCascadeReceiver));
		// The operator, unit and organisation values are read from the user info that DTOUtil
		// holds for the current request, once per parameter.
		this.addParameter("operId", DTOUtil.getUserInfo().getOperID());
        this.addParameter("unitId", DTOUtil.getUserInfo().getOperUnitID());
        this.addParameter("bae006", DTOUtil.getUserInfo().getBAE001());
        // A timestamp taken at render time in the DateUtil pattern named here, not a stored value.
        this.addParameter("operTime", DateUtil.CurDate.YYYYMMDDHHmmss_LINE.getDate());
        this.addParameter("pid", pid);
      	this.addParameter("wid", wid);
      	this.addParameter("showSaveBtn", "true");
      	LOGGER.debug("evaluateExtraParams [pid="+pid+"   wid="+wid);
      	//添加工作流相关的参数
      	try {
			IDTO reqDto = new DTO();
			reqDto.getData().put("pid", pid);
			reqDto.getData().put("wid", wid);
			reqDto.getData().put("processDefinitionName", wfName);
			// Each key read below becomes a null parameter when the map lacks it. A null map
			// throws, which the catch below absorbs.
			Map bpmmap = bpmservice.getWorkFlowData(reqDto);
			this.addParameter("btnlist", (List)bpmmap.get("btnlist"));
			this.addParameter("curNodeName", bpmmap.get("curNodeName"));
			this.addParameter("curNodeRoles", bpmmap.get("curNodeRoles"));
			this.addParameter("previousNodeName", bpmmap.get("previousNodeName"));
			this.addParameter("previousNodeRoles", bpmmap.get("previousNodeRoles"));
			this.addParameter("previousAssigment", bpmmap.get("previousAssigment"));
			this.addParameter("previousAssigmentType", bpmmap.get("previousAssigmentType"));
			this.addParameter("showBackBtn", bpmmap.get("showBackBtn"));
			// 流程历史
			if(isShowHistory){
				List historyList = bpmservice.getHistoryBypid(pid);
				this.addParameter("historyList", historyList);
			}
			this.addParameter("rtnURL", rtnURL);
			this.addParameter("showSaveBtn", "false");
		} catch (Exception e) {
			// The exception is printed and not rethrown, so the page still renders with whatever
			// parameters were added.
			e.printStackTrace();
		}
	}
	 
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "set WfName", type = "String", defaultValue = "true")
	public void setWfName(String wfName) {
		this.wfName = wfName;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "set formName", type = "String", defaultValue = "true")
	public void setformName(String formName) {
		this.formName = formName;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "set serviceObject", type = "String", defaultValue = "true")
	public void setserviceObject(String serviceObject) {
		this.serviceObject = serviceObject;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "返回路径", type = "String", defaultValue = "")
	public void setRtnURL(String rtnURL) {
		this.rtnURL = rtnURL;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "json格式的参数", type = "String", defaultValue = "")
	public void setJsonParam(String jsonParam) {
		this.jsonParam = jsonParam;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "是否显示环节备注录入框", type = "boolean", defaultValue = "false")
	public void setIsShowBZ(boolean isShowBZ) {
		this.isShowBZ = isShowBZ;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "是否显示流程历史", type = "boolean", defaultValue = "false")
	public void setIsShowHistory(boolean isShowHistory) {
		this.isShowHistory = isShowHistory;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "是否上传文件", type = "boolean", defaultValue = "false")
	public void setIsUploadFile(boolean isUploadFile) {
		this.isUploadFile = isUploadFile;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "是否弹出对话框选择操作员，false:直接提交到岗位待办", type = "boolean", defaultValue = "true")
	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "set recordName", type = "String", defaultValue = "true")
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "接收人列表是否显示所指机构的下属机构的选择人", type = "boolean", defaultValue = "false")
	public void setIsCascadeReceiver(boolean isCascadeReceiver) {
		this.isCascadeReceiver = isCascadeReceiver;
	}
	
	public void setCtx(String ctx) {
		this.ctx = ctx;
	}
	
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public void setWid(String wid) {
		this.wid = wid;
	}
	
	
	/**
	 * The body is stored as a parameter and the parent receives an empty body, so the template
	 * decides where the content appears.
	 */
	public boolean end(Writer writer, String body) {
		this.addParameter("body", body);
		return super.end(writer, "");
	}
	
	/**
	 * Returning true makes Struts buffer the tag body and pass it to end.
	 */
	public boolean usesBody() {
		return true;
	}
}
