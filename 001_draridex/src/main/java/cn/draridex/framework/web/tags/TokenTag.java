/*
 * Issues a submit token for the requesting page. populateParams fetches the ValidSubmitTokens kept
 * in the session under "VALID_SUBMIT_TOKENS" and asks it for the token for this tag name and the
 * request URI. It then hands the name, page and uuid to the TokenBean created in getBean.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.security.ValidSubmitTokens;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class TokenTag extends AbstractUITag {

	public static final String DEFAULT_TOKEN_NAME = "SUBMIT_TOKEN_NAME";

	private String name;

	public Component getBean(ValueStack stack, HttpServletRequest req,
			HttpServletResponse res) {
		return new TokenBean(stack, req, res);
	}

	@Override
	protected void populateParams() {
		super.populateParams();
		HttpServletRequest request = ServletActionContext.getRequest();
		HttpSession session = request.getSession(true);

		TokenBean tokenBean = (TokenBean) component;

		ValidSubmitTokens validSubmitTokens = (ValidSubmitTokens) session
				.getAttribute("VALID_SUBMIT_TOKENS");

		String page = request.getRequestURI();

		// A missing or empty name falls back to SUBMIT_TOKEN_NAME. The field itself is
		// overwritten, so the default stays on this tag instance.
		if (name == null || name.equals("")) {
			name = DEFAULT_TOKEN_NAME;
		}

		String uuid = validSubmitTokens.addTokenToPageIfAbsent(name, page);

		tokenBean.setName(name);
		tokenBean.setPage(page);
		tokenBean.setUuid(uuid);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
