/*
 * Holds framework constants and reads configuration through ConfUtil. The static final fields are
 * read once when the class initializes, through getSysParamOnly or getSysParam, so a change to
 * those settings is not seen until the class is loaded again. The static methods call ConfUtil on
 * every call, so they return whatever ConfUtil gives at that moment. The two enums supply the
 * codes that configured strings are compared against.
 */
package cn.draridex.framework.comm;

import cn.draridex.framework.comm.param.WebServiceParam;
import cn.draridex.framework.util.ConfUtil;

import org.apache.ibatis.session.RowBounds;

/**
 * 系统环境：框架使用的常量及配置项，配置均通过ConfUtil读取
 */
public class Environment {

	/** 防CSRF令牌的请求头/响应头名称 */
	public static final String HEADER_TOKEN = "CSRFTOKEN";

	/**
	 * Taken from the JVM system property, so it follows the platform the server runs on.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** 数据库类型后缀，Oracle为空；mapper命名空间为"FW_CONFIG"+DBtype */
	public static final String DBtype = ConfUtil.getSysParamOnly("db.type", "");

	/** 单次查询的最大行数 */
	public static final String NO_ROW_BOUNDS = ConfUtil.getSysParamOnly("db.selectRowLimit", "10000");

	/**
	 * Each of the three BPM settings is an empty string when it is not configured.
	 */
	public static final String BPM_WORKFLOW_WSDL_LOCATION = ConfUtil.getSysParam("BPM_WORKFLOW_WSDL_LOCATION", "");

	public static final String BPM_WORKFLOW_KEY = ConfUtil.getSysParam("BPM_WORKFLOW_KEY", "");

	public static final String BPM_WORKFLOW_OSNAME = ConfUtil.getSysParam("BPM_WORKFLOW_OSNAME", "");

	/**
	 * 单、多记录、动态字典和树的数据源类型
	 */
	public enum DataSourceType {
		/**
		 * getGtgltDataSrouce compares these names ignoring case.
		 */
		LOCAL("local"), WEBSERVICE("webservice");

		private final String name;

		DataSourceType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * 权限控制级别：菜单级、方法级
	 */
	public enum SecurityLevel {
		/**
		 * Compared with the SECURITY_LEVEL setting; getSecurityLevel falls back to METHOD's "2".
		 */
		MENU("1"), METHOD("2");

		private final String code;

		SecurityLevel(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/** 是否校验操作权限，"1"为校验 */
	public static String getCheckRight() {
		// Returns the raw string; the default "0" means no check.
		return ConfUtil.getParam("CHECK_RIGHT", "0");
	}

	/** 是否校验请求令牌 */
	public static boolean isNeekCheckToken() {
		// Boolean.parseBoolean gives true only for "true" in any case, so a misspelled value turns
		// the check off even though the default is "true".
		return Boolean.parseBoolean(ConfUtil.getParam("NEED_TOKEN_VALID", "true"));
	}

	/** 错误提示中是否显示异常编号 */
	public static boolean isShowExceptionNo() {
		return Boolean.parseBoolean(ConfUtil.getParam("SHOW_EXCEPTION_NO", "false"));
	}

	/** 同一ajax请求的最小间隔（秒） */
	public static long getAjaxIntervalTime() {
		// A non-numeric setting throws NumberFormatException here.
		return Long.parseLong(ConfUtil.getParam("AJAX_INTERVAL_TIME", "1"));
	}

	/** 查询条件是否加密传输 */
	public static boolean isEncryptWhere() {
		return Boolean.parseBoolean(ConfUtil.getParam("ENCRYPT_WHERE", "false"));
	}

	/** 是否启用单点登录 */
	public static boolean isSsoEnable() {
		return Boolean.parseBoolean(ConfUtil.getSysParam("SSO_ENABLE", "false"));
	}

	/** 权限控制级别，见SecurityLevel */
	public static String getSecurityLevel() {
		return ConfUtil.getParam("SECURITY_LEVEL", SecurityLevel.METHOD.getCode());
	}

	/** 自定义上传处理类 */
	public static String getUploadHandler() {
		return ConfUtil.getParam("CUS_UPLOAD_HANDLER", "");
	}

	public static String getDefaultGltHeight() {
		// Returned as a string and not parsed here; the default is "300".
		return ConfUtil.getParam("GLT_HEIGHT", "300");
	}

	public static String getDefaultGltHeaderHeight() {
		return ConfUtil.getParam("GLT_HEADER_HEIGHT", "28");
	}

	/** 单、多记录默认数据源 */
	public static DataSourceType getGtgltDataSrouce() {
		String type = ConfUtil.getSysParam("GTGLT_DATASOURCE", DataSourceType.LOCAL.getName());
		// Any value other than "webservice" falls back to LOCAL, including an empty value:
		// "WebService" gives WEBSERVICE, "ws" gives LOCAL.
		return DataSourceType.WEBSERVICE.getName().equalsIgnoreCase(type) ? DataSourceType.WEBSERVICE : DataSourceType.LOCAL;
	}

	/** webservice数据源的调用参数 */
	public static WebServiceParam getGtGltDataSourceParam() {
		// Builds a new object on each call; settings that are not configured come back as empty
		// strings.
		WebServiceParam param = new WebServiceParam();
		param.setUri(ConfUtil.getSysParam("GTGLT_WS_URI", ""));
		param.setNamespace(ConfUtil.getSysParam("GTGLT_WS_NAMESPACE", ""));
		param.setOperation(ConfUtil.getSysParam("GTGLT_WS_OPERATION", ""));
		param.setBeanname(ConfUtil.getSysParam("GTGLT_WS_BEANNAME", ""));
		return param;
	}

	/** 查询的行数限制 */
	public static RowBounds getRowBounds() {
		// Uses offset 0 and the parsed limit; with the default "10000" this is RowBounds(0,
		// 10000), the first 10000 rows.
		return new RowBounds(0, Integer.parseInt(NO_ROW_BOUNDS));
	}
}
