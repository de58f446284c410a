/*
 * Helpers for query tags: one fills a where-clause template with a search value as a quoted SQL
 * string constant, and the other returns a dictionary reordered by item code.
 */
package cn.draridex.framework.service.tags;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 单记录表及表格条件的工具
 */
public class GtService {

	/**
	 * 以查询值替换条件中单引号外的每个?，查询值作为一个字符串常量（单引号转义）代入，
	 * 如 LOGINID like ? || '%' 与 ad 得 LOGINID like 'ad' || '%'
	 */
	public static String parseWhereCls(String whereCls, String query) {
		// Each single quote is doubled so the value stays one string constant; for example a'b
		// becomes 'a''b'.
		String literal = "'" + query.replace("'", "''") + "'";
		StringBuilder sb = new StringBuilder(whereCls.length() + literal.length());
		boolean quoted = false;
		for (int i = 0; i < whereCls.length(); i++) {
			char c = whereCls.charAt(i);
			// A quote flips the flag, so a ? between quotes, as in '?', is copied as is. A doubled
			// quote flips the flag twice and leaves it where it was.
			if (c == '\'') {
				quoted = !quoted;
			}
			if (c == '?' && !quoted) {
				sb.append(literal);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 字典项按代码排序
	 */
	public static Map<String, Map<String, String>> dictSort(Map<String, Map<String, String>> dict) {
		// The TreeMap sorts codes in String order, so "10" comes before "9", and a null code
		// throws NullPointerException. Copying into a LinkedHashMap keeps that order.
		return new LinkedHashMap<String, Map<String, String>>(new TreeMap<String, Map<String, String>>(dict));
	}
}
