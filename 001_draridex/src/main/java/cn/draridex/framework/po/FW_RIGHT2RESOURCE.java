/*
 * Serializable bean that links a permission (menu) ID to the front-end route it opens: route name
 * and URL, target view, template location or inline content, controller and extra parameters. It
 * holds data only. Field names keep their underscore forms such as route_url, so the accessors are
 * named getRoute_url and setRoute_url.
 */
package cn.draridex.framework.po;

import java.io.Serializable;

/**
 * 菜单（权限）对应的前端路由资源
 */
public class FW_RIGHT2RESOURCE implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 权限（菜单）ID */
	private String rightid;

	/** 路由名称 */
	private String route;

	/** 路由地址 */
	private String route_url;

	/** 视图（div）名称 */
	private String div;

	/** 模板地址 */
	private String url;

	/** 控制器 */
	private String controller;

	/** 模板内容 */
	private String template;

	/** 附加参数，形如k1:v1,k2:v2 */
	private String params;

	public String getRightid() {
		return rightid;
	}

	public void setRightid(String rightid) {
		this.rightid = rightid;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getRoute_url() {
		return route_url;
	}

	public void setRoute_url(String route_url) {
		this.route_url = route_url;
	}

	public String getDiv() {
		return div;
	}

	public void setDiv(String div) {
		this.div = div;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Returns the raw parameter text; nothing here parses it into pairs.
	 */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
