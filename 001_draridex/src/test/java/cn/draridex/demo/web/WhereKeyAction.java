package cn.draridex.demo.web;

import cn.draridex.framework.web.BaseActionSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Stands in for the page that gives the session its key for encrypted grid conditions. */
public class WhereKeyAction extends BaseActionSupport {

	private static final long serialVersionUID = 1L;

	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public String execute() {
		request.getSession(true).setAttribute("whereCls_key", getValue("key"));
		inputStream = new ByteArrayInputStream("{\"FHZ\":\"1\"}".getBytes());
		return "success";
	}
}
