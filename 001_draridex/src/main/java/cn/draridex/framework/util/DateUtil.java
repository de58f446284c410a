/*
 * Date helpers built on SimpleDateFormat, which is created on each call because it is not
 * thread-safe.
 */
package cn.draridex.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前时间的各种格式
	 */
	public enum CurDate {
		YYYYMMDD("yyyyMMdd"),
		YYYYMMDDHHmm_LINE("yyyy-MM-dd HH:mm"),
		YYYYMMDDHHmmss("yyyyMMddHHmmss"),
		YYYYMMDDHHmmss_LINE("yyyy-MM-dd HH:mm:ss");

		private final String pattern;

		CurDate(String pattern) {
			this.pattern = pattern;
		}

		public String getDate() {
			// Formats in the JVM default time zone.
			return new SimpleDateFormat(pattern).format(new Date());
		}
	}

	/**
	 * 按格式严格解析日期，不符合格式时为null
	 */
	public static Date str2Date(String str, String pattern) {
		if (str == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13.
		format.setLenient(false);
		try {
			Date date = format.parse(str);
			// Formatting the parsed date must give back the input exactly. So a one-digit month
			// against MM, or trailing text beyond the pattern, yields null instead of being
			// accepted.
			return format.format(date).equals(str) ? date : null;
		} catch (ParseException e) {
			return null;
		}
	}
}
