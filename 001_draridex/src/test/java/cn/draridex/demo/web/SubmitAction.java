package cn.draridex.demo.web;

import cn.draridex.framework.web.BaseActionSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A form target as an application writes one (submit.do). */
public class SubmitAction extends BaseActionSupport {

	private static final long serialVersionUID = 1L;

	public InputStream getInputStream() {
		return new ByteArrayInputStream("{\"FHZ\":\"1\"}".getBytes());
	}
}
