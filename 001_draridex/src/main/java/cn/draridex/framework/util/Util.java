/*
 * Shared static helpers: Spring bean lookup through a context captured when Util is declared as a
 * bean, emptiness checks and null defaults, bean/map conversion built on typeConvert, reflective
 * service calls and stored-procedure calls, paging SQL text, request addresses, hashing and small
 * string tasks. getBean, and through it doMethod and doProcedure, need setApplicationContext to
 * have run first.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 通用工具。作为Spring bean声明时持有应用上下文，供getBean使用
 */
public class Util implements ApplicationContextAware {

	/**
	 * Static so the static helpers can reach it; it stays null until Spring calls
	 * setApplicationContext.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Every Util bean writes the same static field, so the last context set wins.
		context = applicationContext;
	}

	/**
	 * 应用上下文是否已就绪
	 */
	public static boolean hasContext() {
		return context != null;
	}

	/**
	 * 按名称取Spring bean，不存在时为null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		if (context == null) {
			throw new AppException("Spring上下文未初始化，无法获取" + name);
		}
		// An unknown name gives null instead of NoSuchBeanDefinitionException. The cast is
		// unchecked, so a wrong T fails only where the caller uses the result.
		return context.containsBean(name) ? (T) context.getBean(name) : null;
	}

	public static <T> T getBean(String name, Class<T> type) {
		// A null bean passes Class.cast and gives null; a bean of another type throws
		// ClassCastException.
		return type.cast(getBean(name));
	}

	/**
	 * null、空白字符串、空集合、空Map、空数组为空
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			// Whitespace-only strings such as "  " are empty. Objects of other types, such as
			// numbers, are never empty.
			return ((String) o).trim().length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	/**
	 * null转为空字符串
	 */
	public static Object nvl(Object o) {
		// The result is typed Object, so callers wrap it in String.valueOf, as MessagePack does.
		return nvl(o, "");
	}

	public static Object nvl(Object o, Object defaultValue) {
		return o == null ? defaultValue : o;
	}

	/**
	 * 异常及其堆栈的前lines行
	 */
	public static String exception2String(Throwable e, int lines) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		// Splits on both \n and \r\n line ends. lines of zero or less gives an empty string.
		String[] all = sw.toString().split("\r?\n");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < all.length && i < lines; i++) {
			sb.append(all[i]).append("\n");
		}
		return sb.toString();
	}

	/**
	 * bean属性转为Map，key为大写属性名
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map beanToMap(Object bean) {
		// A Map is returned as the same object with its keys unchanged, not upper-cased as bean
		// properties are.
		if (bean instanceof Map) {
			return (Map) bean;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		if (bean == null) {
			return map;
		}
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
			for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
				// Skips the class property from getClass and any property without a getter.
				if ("class".equals(pd.getName()) || pd.getReadMethod() == null) {
					continue;
				}
				// For example, property userName becomes key USERNAME.
				map.put(pd.getName().toUpperCase(), pd.getReadMethod().invoke(bean));
			}
		} catch (Exception e) {
			throw new AppException(e.getLocalizedMessage(), e);
		}
		return map;
	}

	/**
	 * Map的值写入bean同名属性，ignoreCase时属性名不区分大小写
	 */
	public static Object map2bean(Map<String, Object> map, Object bean, boolean ignoreCase) {
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
			for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
				Method setter = pd.getWriteMethod();
				if (setter == null) {
					continue;
				}
				// The exact name is tried first. With ignoreCase the map is then scanned for a
				// case-insensitive match, so USERNAME fills userName. A null value leaves the
				// property untouched.
				Object value = map.get(pd.getName());
				if (value == null && ignoreCase) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						if (pd.getName().equalsIgnoreCase(entry.getKey())) {
							value = entry.getValue();
							break;
						}
					}
				}
				if (value != null) {
					// The value is converted to the property type, so "12" fills an int property
					// with 12; an unsupported type throws AppException.
					setter.invoke(bean, typeConvert(pd.getPropertyType(), value));
				}
			}
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(e.getLocalizedMessage(), e);
		}
		return bean;
	}

	/**
	 * 复制Map
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map mapClone(Map map) {
		return map == null ? null : new HashMap(map);
	}

	/**
	 * 复制参数Map，单元素数组（请求参数）取其元素
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map convertParams(Map params) {
		// A null params map throws NullPointerException here.
		Map converted = new HashMap(params.size() * 2);
		for (Object o : params.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			Object value = entry.getValue();
			// Only one-element object arrays are unwrapped. Primitive arrays are not Object[] and
			// are kept as they are.
			if (value instanceof Object[] && ((Object[]) value).length == 1) {
				value = ((Object[]) value)[0];
			}
			converted.put(entry.getKey(), value);
		}
		return converted;
	}

	/**
	 * 值转换为指定类型
	 */
	public static Object typeConvert(Class<?> type, Object value) {
		// A null value, or one already of the type, is returned as the same object. Primitive
		// types never pass isInstance because values are boxed, so for example int with Integer 5
		// goes through "5" and gives 5.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String str = String.valueOf(value).trim();
		if (type == String.class) {
			// Numbers are written in plain notation, so Double 1.0E7 becomes 10000000.
			return value instanceof Number ? number2String((Number) value) : str;
		}
		if (str.length() == 0) {
			// Blank text gives null for wrapper types. For primitives it recurses with "0", giving
			// 0, or false for boolean.
			return type.isPrimitive() ? typeConvert(type, "0") : null;
		}
		if (type == Integer.class || type == int.class) {
			// Parsing through BigDecimal accepts decimals and truncates toward zero, so "12.9"
			// gives 12.
			return new BigDecimal(str).intValue();
		}
		if (type == Long.class || type == long.class) {
			return new BigDecimal(str).longValue();
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(str);
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(str);
		}
		if (type == Short.class || type == short.class) {
			return new BigDecimal(str).shortValue();
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(str);
		}
		if (type == Boolean.class || type == boolean.class) {
			// "1" and "true" in any case give true; everything else, including "yes", gives false.
			return "1".equals(str) || Boolean.parseBoolean(str);
		}
		if (Date.class.isAssignableFrom(type)) {
			// Text longer than 10 characters is parsed as date and time, otherwise as a date.
			// Because DateUtil parses strictly, a time with no seconds is rejected and throws
			// here.
			Date date = str.length() > 10 ? DateUtil.str2Date(str, "yyyy-MM-dd HH:mm:ss") : DateUtil.str2Date(str, "yyyy-MM-dd");
			if (date == null) {
				throw new AppException(str + "不是有效日期");
			}
			return date;
		}
		throw new AppException("不支持转换为" + type.getName());
	}

	/**
	 * 数值转为不含科学计数法的字符串
	 */
	public static String number2String(Number n) {
		if (n == null) {
			return "";
		}
		// Going through toString keeps the value the Double prints, so 0.1 stays 0.1 instead of
		// the long binary expansion that new BigDecimal(double) would give.
		return new BigDecimal(n.toString()).toPlainString();
	}

	/**
	 * 数组或列表转为指定类型的数组，null时为null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toTypedArray(Object src, Class<T> type) {
		if (src == null) {
			return null;
		}
		Object[] items;
		if (src instanceof Object[]) {
			items = (Object[]) src;
		} else if (src instanceof Collection) {
			items = ((Collection<?>) src).toArray();
		} else {
			// Any other single object, a primitive array included, becomes a one-element array.
			items = new Object[] { src };
		}
		T[] typed = (T[]) Array.newInstance(type, items.length);
		for (int i = 0; i < items.length; i++) {
			// An element of another type makes Class.cast throw ClassCastException, and the whole
			// call fails.
			typed[i] = type.cast(items[i]);
		}
		return typed;
	}

	/**
	 * 调用bean的方法，入参为IDTO
	 */
	public static Object doMethod(String beanName, String methodName, IDTO dto) {
		Object bean = getBean(beanName);
		if (bean == null) {
			// A missing bean is reported through a message code with beanName as its argument.
			throw new AppException("EFW9808", null, beanName);
		}
		try {
			// The method must be public and declare exactly one IDTO parameter.
			return bean.getClass().getMethod(methodName, IDTO.class).invoke(bean, dto);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable target = e.getTargetException();
			// The reflective wrapper is removed so the service's own AppException reaches the
			// caller unchanged; any other exception is wrapped with its message.
			throw target instanceof AppException ? (AppException) target : new AppException(target.getLocalizedMessage(), target);
		} catch (NoSuchMethodException e) {
			throw new AppException("服务{0}没有方法{1}(IDTO)", e, beanName, methodName);
		} catch (IllegalAccessException e) {
			throw new AppException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 调用存储过程procedureName，inParams为入参（参数名->值，依次声明），在数据源dsId（空时为当前数据源）上执行，返回出参（参数名->值）；
	 * 数据库以结果集而非出参作答时（如H2），出参为结果集首行各列（列名->值）
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> doProcedure(String procedureName, Map<String, Object> inParams, String dsId) {
		final org.springframework.jdbc.core.simple.SimpleJdbcCall call = new org.springframework.jdbc.core.simple.SimpleJdbcCall(
				(javax.sql.DataSource) getBean("dataSource")).withProcedureName(procedureName);
		final Map<String, Object> params = inParams == null ? new HashMap<String, Object>() : inParams;
		for (String name : params.keySet()) {
			// Each key is declared as an input parameter of unknown SQL type, leaving the driver
			// to infer the type from the value.
			call.addDeclaredParameter(new org.springframework.jdbc.core.SqlParameter(name, org.springframework.jdbc.core.SqlTypeValue.TYPE_UNKNOWN));
		}
		cn.draridex.framework.comm.transcation.IDataSourceCallBack<Map<String, Object>> action = new cn.draridex.framework.comm.transcation.IDataSourceCallBack<Map<String, Object>>() {
			public Map<String, Object> doAction() {
				Map<String, Object> out = call.execute(params);
				// Columns from the first result row are merged into the output, so a column with
				// the same name as an out parameter overwrites it.
				List<Map<String, Object>> rows = (List<Map<String, Object>>) out.get("#result-set-1");
				if (rows != null && !rows.isEmpty()) {
					out.putAll(rows.get(0));
				}
				return out;
			}
		};
		return isEmpty(dsId) ? action.doAction() : cn.draridex.framework.comm.transcation.DataSourceCallBack.execute(dsId, action);
	}

	/**
	 * Oracle分页SQL，pageNo从1开始
	 */
	public static String getPaginationSql(String sql, int pageNo, int pageSize) {
		// For example, page 3 of size 10 gives start 20. The inner bound is rownum <= 30 and the
		// outer one rownum_ > 20, which keeps rows 21 to 30.
		int start = (pageNo - 1) * pageSize;
		return new StringBuilder("select * from (select row_.*, rownum rownum_ from (").append(sql)
				.append(") row_ where rownum <= ").append(start + pageSize).append(") where rownum_ > ").append(start)
				.toString();
	}

	public static String getLocalIp() {
		try {
			// Any failure to resolve the host falls back to the loopback address.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/**
	 * 客户端地址，经代理时取X-Forwarded-For的第一个地址
	 */
	public static String getRemoteAddress(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// A missing header, or one reading "unknown" in any case, falls back to the socket peer
		// address.
		if (isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
			return request.getRemoteAddr();
		}
		// Only the first listed entry is kept, so "a, b" gives "a".
		return ip.split(",")[0].trim();
	}

	/**
	 * SHA-256摘要的十六进制串
	 */
	public static String getSHA256StrJava(String str) {
		try {
			// String.valueOf turns null into the text "null", which is then hashed rather than
			// rejected.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xff gives two hex digits for negative bytes, so -1 becomes ff and
				// the result is always 64 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new AppException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 字符串是否完整匹配正则
	 */
	public static boolean isMatches(String str, String regex) {
		// A null string or pattern gives false instead of throwing.
		return str != null && regex != null && Pattern.matches(regex, str);
	}

	public static String join(String separator, Object[] items) {
		StringBuilder sb = new StringBuilder();
		// A null array gives an empty string, and null items print as "null".
		for (int i = 0; items != null && i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * 反斜杠换为斜杠
	 */
	public static String replaceSlant(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	/**
	 * 在"key=value;key2=value2"形式的属性串中取key的值，没有时为""
	 */
	public static String searchByKey(String key, String attrs) {
		if (isEmpty(attrs) || isEmpty(key)) {
			return "";
		}
		// The first matching key wins, and pairs with no '=' or an empty name are skipped. For
		// example, key b in "a=1; b = 2" gives 2; a value may contain further '=' characters.
		for (String pair : attrs.split(";")) {
			int i = pair.indexOf('=');
			if (i > 0 && key.equals(pair.substring(0, i).trim())) {
				return pair.substring(i + 1).trim();
			}
		}
		return "";
	}

	/**
	 * 查询条件含SQL注入特征时拒绝
	 */
	public static void validateQueryStringSafty(String where) {
		// The check itself is SqlFiltUtil.checkSqli, where false means rejected; empty text
		// passes.
		if (!isEmpty(where) && !SqlFiltUtil.checkSqli(where)) {
			throw new AppException("查询条件含有非法内容!");
		}
	}

	/**
	 * 请求参数值含SQL注入特征时拒绝
	 */
	public static void validateParamSqlSafty(Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Only non-blank String values are examined, and the first rejected one stops the
			// check with its parameter name.
			if (entry.getValue() instanceof String && !isEmpty(entry.getValue())
					&& !SqlFiltUtil.checkSqli((String) entry.getValue())) {
				throw new AppException("参数{0}含有非法内容!", entry.getKey());
			}
		}
	}

	/**
	 * ajaxAdapter的请求参数中的服务是否都在免校验列表（NOT_VALIDATE_SERVICEID，以“|”分隔）中
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isNotValidateServiceId(String parameters) {
		// The list is read from the database parameter, not from local settings.
		String notValidate = ConfUtil.getParam("NOT_VALIDATE_SERVICEID", "");
		if (isEmpty(notValidate) || isEmpty(parameters)) {
			return false;
		}
		List<String> ids = java.util.Arrays.asList(notValidate.split("\\|"));
		Object parsed = cn.draridex.framework.service.json.JSONUtilities.parseJSON(parameters);
		// The parameters must parse to a non-empty array. An empty array, or anything else, means
		// validation is required.
		if (!(parsed instanceof Object[]) || ((Object[]) parsed).length == 0) {
			return false;
		}
		for (Object service : (Object[]) parsed) {
			// A single service outside the list, or an element that is not a map, makes the whole
			// request subject to validation.
			if (!(service instanceof Map) || !ids.contains(((Map) service).get("serviceId"))) {
				return false;
			}
		}
		return true;
	}
}
