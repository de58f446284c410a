/*
 * JSP tag class for the "wf" workflow tag. The container sets its attribute fields. Struts then
 * asks for the component via getBean, and populateParams copies every attribute onto that
 * BpmWorkflowBean before the bean evaluates its parameters. The context path is taken from the
 * current request, not from an attribute.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class BpmWorkflowTag extends AbstractUITag{
	private String wfName;//工作流定义Key
	private String pid;//流程ID编号
	private String wid;//任务ID编号
	/**
	 * The tag always forwards this value, so this default, not the bean's, applies when the page
	 * omits formName.
	 */
	private String formName = "wfForm";
	private String serviceObject;//标准表单的方法调用的完整路径
	private boolean isShowBZ;//false:不显示备注项录入,true:显示备注项录入
	private boolean isShowHistory;//false:不显示流程历史,true:显示流程历史
	private String rtnURL;//返回路径
	private String jsonParam;//json格式的参数
	/**
	 * Forwarded through the bean's setDialog. Defaults to opening the operator selection dialog.
	 */
	private boolean isDialog = true;//true:弹出选择操作员的对话框,false:直接提交
	private boolean isUploadFile = false;//附件文件上传
	private boolean isCascadeReceiver;	//false:只显示所指机构的人员列表,true:显示所指机构的下属机构的选择人员
	private String recordName;
	/**
	 * 创建与本标签对应的BpmWorkflowBean组件
	 */
	public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
		return new BpmWorkflowBean(stack, req, res);
	}

	/**
	 * Runs after getBean has created the component. The superclass call comes first so the common
	 * UI attributes are set before the workflow ones. The cast relies on getBean always returning
	 * a BpmWorkflowBean.
	 */
	@Override
	protected void populateParams() {
		super.populateParams();
		BpmWorkflowBean wfBean = (BpmWorkflowBean) component;
		wfBean.setWfName(wfName);
		wfBean.setPid(pid);
		wfBean.setWid(wid);
		wfBean.setformName(formName);
		wfBean.setserviceObject(serviceObject);
		wfBean.setIsShowBZ(isShowBZ);
		wfBean.setIsShowHistory(isShowHistory);
		wfBean.setRtnURL(rtnURL);
		wfBean.setJsonParam(jsonParam);
		wfBean.setRecordName(recordName);
		wfBean.setDialog(isDialog);
		wfBean.setIsUploadFile(isUploadFile);
		// ctx comes from the request's context path, so a page has no attribute to override it.
		wfBean.setCtx(((HttpServletRequest)pageContext.getRequest()).getContextPath());
		wfBean.setIsCascadeReceiver(isCascadeReceiver);
	}

	public void setWfName(String wfName) {
		this.wfName = wfName;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public void setServiceObject(String serviceObject) {
		this.serviceObject = serviceObject;
	}
	public void setIsShowBZ(boolean isShowBZ) {
		this.isShowBZ = isShowBZ;
	}
	public void setIsShowHistory(boolean isShowHistory) {
		this.isShowHistory = isShowHistory;
	}
	public void setRtnURL(String rtnURL) {
		this.rtnURL = rtnURL;
	}
	public void setJsonParam(String jsonParam) {
		this.jsonParam = jsonParam;
	}
	public void setIsUploadFile(boolean isUploadFile) {
		this.isUploadFile = isUploadFile;
	}
	/**
	 * Exposes the attribute as "isDialog", while the bean's matching setter is setDialog.
	 */
	public void setIsDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public void setIsCascadeReceiver(boolean isCascadeReceiver) {
		this.isCascadeReceiver = isCascadeReceiver;
	}
	

}
