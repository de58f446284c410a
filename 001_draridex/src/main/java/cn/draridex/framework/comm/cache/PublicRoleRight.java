/*
 * Holds one public right id together with the set of action strings that right grants.
 */
package cn.draridex.framework.comm.cache;

import java.io.Serializable;
import java.util.Set;

/**
 * 公共权限及其可访问的操作（操作串）
 */
public class PublicRoleRight implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rightid;

	private Set<String> actionSet;

	public String getRightid() {
		return rightid;
	}

	public void setRightid(String rightid) {
		this.rightid = rightid;
	}

	public Set<String> getActionSet() {
		return actionSet;
	}

	public void setActionSet(Set<String> actionSet) {
		// Stores the caller's set itself, so later changes to that set show through here.
		this.actionSet = actionSet;
	}
}
