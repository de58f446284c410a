/*
 * Stand-in (stubs/): the commercial report engine com.runqian.report4 is served by no registry.
 * Only the members the project calls are here: the parameters a report runs with.
 */
package com.runqian.report4.usermodel;

import java.util.HashMap;
import java.util.Map;

/**
 * The context a report runs in: its parameters by name.
 */
public class Context {

	private final Map<String, Object> params = new HashMap<String, Object>();

	/** The live parameter map: put a parameter into it to set it. */
	public Map<String, Object> getParamMap() {
		return params;
	}
}
