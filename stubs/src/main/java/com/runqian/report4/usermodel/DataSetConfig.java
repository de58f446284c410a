/*
 * Stand-in (stubs/): the commercial report engine com.runqian.report4 is served by no registry.
 * Only the members the project calls are here: the name of a report's data set definition.
 */
package com.runqian.report4.usermodel;

/**
 * The definition of one data set of a report, known by its name.
 */
public class DataSetConfig {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
