/*
 * Plain data holder with twenty-five private properties. Each property is exposed through a public
 * getter and setter that read or write the field directly, with no validation or conversion.
 */
package cn.draridex.framework.webservice;

/**
 * No constructor is declared, so only the implicit no-argument one exists, and every field starts
 * as null until its setter runs. equals, hashCode and toString are inherited from Object.
 */
public class JkObjectDB01 {
	/**
	 * This is the only non-String property. As an Integer it can be null, so callers that unbox
	 * the getter's result must handle an unset value.
	 */
	private Integer AAB001;
	private String AAB003;
	private String AAB004;
	private String AAB007;
	private String AAEA22;
	private String AAB013;
	private String AAB015;
	private String AAE004;
	private String AAE005;
	private String BBB498;
	private String AAE007;
	private String AAE130;
	private String AAE159;
	private String AAB301;
	private String BZC094;
	private String AAB022;
	private String AAB054;
	private String CDE345;
	private String BHC022;
	private String BAE001;
	private String BAE002;
	private String BAE003;
	private String BAE004;
	private String BAE005;
	private String BAE006;
	/**
	 * Because these accessor names start with two capital letters, JavaBeans introspection keeps
	 * the name as is. getAAB001 maps to the property AAB001, not aAB001, which matters for any
	 * tool that binds by property name.
	 */
	public Integer getAAB001() {
		return AAB001;
	}
	/**
	 * Setter parameters differ from the fields only by a lowercase first letter, so the assignment
	 * reaches the field without this. Values are stored exactly as given, including null and empty
	 * strings.
	 */
	public void setAAB001(Integer aAB001) {
		AAB001 = aAB001;
	}
	public String getAAB003() {
		return AAB003;
	}
	public void setAAB003(String aAB003) {
		AAB003 = aAB003;
	}
	public String getAAB004() {
		return AAB004;
	}
	public void setAAB004(String aAB004) {
		AAB004 = aAB004;
	}
	public String getAAB007() {
		return AAB007;
	}
	public void setAAB007(String aAB007) {
		AAB007 = aAB007;
	}
	public String getAAEA22() {
		return AAEA22;
	}
	public void setAAEA22(String aAEA22) {
		AAEA22 = aAEA22;
	}
	public String getAAB013() {
		return AAB013;
	}
	public void setAAB013(String aAB013) {
		AAB013 = aAB013;
	}
	public String getAAB015() {
		return AAB015;
	}
	public void setAAB015(String aAB015) {
		AAB015 = aAB015;
	}
	public String getAAE004() {
		return AAE004;
	}
	public void setAAE004(String aAE004) {
		AAE004 = aAE004;
	}
	public String getAAE005() {
		return AAE005;
	}
	public void setAAE005(String aAE005) {
		AAE005 = aAE005;
	}
	public String getBBB498() {
		return BBB498;
	}
	public void setBBB498(String bBB498) {
		BBB498 = bBB498;
	}
	public String getAAE007() {
		return AAE007;
	}
	public void setAAE007(String aAE007) {
		AAE007 = aAE007;
	}
	public String getAAE130() {
		return AAE130;
	}
	public void setAAE130(String aAE130) {
		AAE130 = aAE130;
	}
	public String getAAE159() {
		return AAE159;
	}
	public void setAAE159(String aAE159) {
		AAE159 = aAE159;
	}
	public String getAAB301() {
		return AAB301;
	}
	public void setAAB301(String aAB301) {
		AAB301 = aAB301;
	}
	public String getBZC094() {
		return BZC094;
	}
	public void setBZC094(String bZC094) {
		BZC094 = bZC094;
	}
	public String getAAB022() {
		return AAB022;
	}
	public void setAAB022(String aAB022) {
		AAB022 = aAB022;
	}
	public String getAAB054() {
		return AAB054;
	}
	public void setAAB054(String aAB054) {
		AAB054 = aAB054;
	}
	public String getCDE345() {
		return CDE345;
	}
	public void setCDE345(String cDE345) {
		CDE345 = cDE345;
	}
	public String getBHC022() {
		return BHC022;
	}
	public void setBHC022(String bHC022) {
		BHC022 = bHC022;
	}
	public String getBAE001() {
		return BAE001;
	}
	public void setBAE001(String bAE001) {
		BAE001 = bAE001;
	}
	public String getBAE002() {
		return BAE002;
	}
	public void setBAE002(String bAE002) {
		BAE002 = bAE002;
	}
	public String getBAE003() {
		return BAE003;
	}
	public void setBAE003(String bAE003) {
		BAE003 = bAE003;
	}
	public String getBAE004() {
		return BAE004;
	}
	public void setBAE004(String bAE004) {
		BAE004 = bAE004;
	}
	public String getBAE005() {
		return BAE005;
	}
	public void setBAE005(String bAE005) {
		BAE005 = bAE005;
	}
	public String getBAE006() {
		return BAE006;
	}
	public void setBAE006(String bAE006) {
		BAE006 = bAE006;
	}
	
}
