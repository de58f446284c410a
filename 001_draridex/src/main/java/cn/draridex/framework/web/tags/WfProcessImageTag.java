/*
 * JSP tag class for the workflow diagram. It holds the tag attributes as strings and creates a
 * WfProcessImageBean in getBean. In populateParams it copies the attributes onto that bean,
 * together with the request's context path.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class WfProcessImageTag extends ComponentTagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Attributes default to "", which the bean treats as unset; an empty processDefId is later
	 * taken from the process instance.
	 */
	private String processInstanceId = "";
	private String currentWiId = "";
	private String borderColor = "";
	private String borderWidth = "";
	private String processDefId = "";

	public Component getBean(ValueStack stack, HttpServletRequest req,
			HttpServletResponse res) {
		return new WfProcessImageBean(stack, req, res);
	}

	@Override
	protected void populateParams() {
		super.populateParams();

		WfProcessImageBean imageBean = (WfProcessImageBean) component;

		imageBean.setProcessInstanceId(processInstanceId);
		imageBean.setProcessDefId(processDefId);
		imageBean.setCurrentWiId(currentWiId);

		// An empty color or width leaves the bean's defaults of "red" and 4. A non-numeric
		// borderWidth makes Integer.valueOf throw NumberFormatException.
		if (!("".equals(borderColor))) {
			imageBean.setBorderColor(borderColor);
		}

		if (!("".equals(borderWidth))) {
			imageBean.setBorderWidth(Integer.valueOf(borderWidth));
		}
		// The context path becomes the prefix of the diagram image URL.
		imageBean.setCtx(((HttpServletRequest)pageContext.getRequest()).getContextPath());
	}

	// ============================================================Setter
	public void setprocessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setCurrentWiId(String currentWiId) {
		this.currentWiId = currentWiId;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderWidth(String borderWidth) {
		this.borderWidth = borderWidth;
	}
}
