/*
 * Struts UI component that renders the token template, handing it the page and uuid attributes on
 * top of the standard UI parameters.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;

/**
 * 表单防重复提交令牌：输出令牌名、令牌值及所在页面的隐藏域（_FW_SUBMIT_TOKEN_NAME、_FW_SUBMIT_TOKEN_VALUE、_FW_SUBMIT_PAGE），
 * 由TokenInteceptor校验
 */
@StrutsTag(name = "token", tldTagClass = "cn.draridex.framework.web.tags.TokenTag", description = "表单防重复提交令牌")
public class TokenBean extends UIBean {

	public static final String TEMPLATE = "token";

	/**
	 * The page attribute is passed unchanged to the template; null when not set.
	 */
	private String page;

	/**
	 * The uuid attribute is passed unchanged; this class does not generate it.
	 */
	private String uuid;

	public TokenBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		addParameter("page", page);
		addParameter("uuid", uuid);
	}

	/** 令牌名不是值栈表达式 */
	@Override
	protected boolean evaluateNameValue() {
		// With false, UIBean does not look up a value on the value stack under the name, so the
		// template's value comes only from what is set explicitly.
		return false;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
