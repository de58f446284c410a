/*
 * Bean carrying one work item's node name, with the field and accessors named exactly after the
 * upper-case column.
 */
package cn.draridex.framework.dao.workflow;

/**
 * 流程的工作项（WF_WORK_ITEM），即实例在某一环节的任务
 */
public class WfWorkItem {

	/** 环节（节点）名称 */
	private String ACTION_DEF_NAME;

	public String getACTION_DEF_NAME() {
		return ACTION_DEF_NAME;
	}

	public void setACTION_DEF_NAME(String ACTION_DEF_NAME) {
		this.ACTION_DEF_NAME = ACTION_DEF_NAME;
	}
}
