/*
 * Bean for a row of WF_PROCESS_INSTANCE with the process definition ID and status. Its fields and
 * accessors keep the upper-case column names exactly.
 */
package cn.draridex.framework.dao.workflow;

/**
 * 流程实例（WF_PROCESS_INSTANCE）
 */
public class WfProcessInstance {

	/** 流程定义ID，流程图文件名 */
	private String PROCESS_DEF_ID;

	/** 状态：2进行中，3取消，5结束，99退单 */
	private String STATUS;

	public String getPROCESS_DEF_ID() {
		return PROCESS_DEF_ID;
	}

	public void setPROCESS_DEF_ID(String PROCESS_DEF_ID) {
		this.PROCESS_DEF_ID = PROCESS_DEF_ID;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}
}
