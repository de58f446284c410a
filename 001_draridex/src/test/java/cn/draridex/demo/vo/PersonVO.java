/*
 * Holds a person's four values, each bound to a short parameter name by @Param with the checks it
 * declares: XM required and at most 10 long, XB coded by dictionary AAC004, BH at least 3 long.
 */
package cn.draridex.demo.vo;

import cn.draridex.framework.comm.annotations.Param;
import cn.draridex.framework.comm.annotations.VO;

/** A VO as an application writes one. */
@VO(name = "personVO")
public class PersonVO {

	@Param(name = "XM", notNull = true, maxLength = 10)
	private String name;

	@Param(name = "XB", dict = "AAC004")
	private String sex;

	/**
	 * No checks; an Integer, so it stays null when absent, which PersonAction.savePerson tests
	 * for.
	 */
	@Param(name = "NL")
	private Integer age;

	@Param(name = "BH", minLength = 3)
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
