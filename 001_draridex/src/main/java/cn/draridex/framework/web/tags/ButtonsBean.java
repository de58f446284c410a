/*
 * Struts UI component that renders a group of buttons through the buttons template. The ButtonBean
 * array given by ButtonsTag is handed to the template as the btnArr parameter.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;

/**
 * 按钮组：ButtonsTag给出的各按钮交模板输出
 */
@StrutsTag(name = "buttons", tldTagClass = "cn.draridex.framework.web.tags.ButtonsTag", description = "按钮标签")
public class ButtonsBean extends UIBean {
	public static final String TEMPLATE = "buttons";
	private ButtonBean[] btnArr;

	public ButtonsBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		// The array is passed as set, and is null if no setter call happened before rendering.
		addParameter("btnArr", btnArr);
	}

	public void setBtnArr(ButtonBean[] btnArr) {
		this.btnArr = btnArr;
	}
}
