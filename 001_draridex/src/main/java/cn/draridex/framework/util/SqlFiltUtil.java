/*
 * Screens one parameter value for SQL-injection text and returns either a pass/fail flag or the
 * first rule that matched. The input is trimmed, lowercased and whitespace-collapsed. A copy with
 * backticks, parentheses and non-breaking spaces turned into spaces then goes through the word
 * rules and the plain pattern rules. The unconverted text, which keeps its parentheses, goes
 * through the function-call rules. Each rule set is a two-level lookup: an ordered list of cheap
 * trigger keys, and a map from each trigger's text to detailed strings or regexes that are tried
 * only once the trigger is present.
 */
package cn.draridex.framework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlFiltUtil {

	private final static Logger log = LoggerFactory.getLogger(SqlFiltUtil.class);

	/**
	 * These are regexes, not literals, because each entry is passed to replaceAll. The parentheses
	 * are escaped for that reason, and the last entry collapses any whitespace run into one space.
	 */
	private final static String[] CONVERT_TO_SPACE_LIST = { "`", "\\(", "\\)", "\u00a0", "\\s+" };

	/**
	 * Trigger keys for INVALID_WORDS_LIST, tried in this order. Each must equal a key of that map
	 * exactly, because find_invalid looks up the detail list by the trigger's text.
	 */
	private final static List META_INVALID_WORDS_LIST = new ArrayList() {
		private static final long serialVersionUID = -2450572386762553783L;
		{
			add("");
			add("@@");
			add("dbms");
			add("table");
			add("column");
			add("host");
			add("name");
			add("_");
			add("sys");
		}
	};

	/**
	 * The detail substrings are matched with indexOf, so they hit anywhere in the value, even
	 * inside longer words.
	 */
	private final static Map INVALID_WORDS_LIST = new HashMap() {
		private static final long serialVersionUID = 1L;
		{
			put("", new String[] { "/*", "*/" });
			put(
					"@@",
					new String[] { "@@version", "@@datadir", "@@user", "@@version_comment", "@@tmpdir", "@@version_compile_os",
							"@@version_compile_machine", "@@warning_count", "@@system_time_zone", "@@query_cache_size" });
			put("dbms", new String[] { "dbms_ldap", "dbms_xdb_version", "dbms_utility" });
			put("table", new String[] { "get_domain_index_tables", "user_tables", "all_tables", "table_name" });
			put("column", new String[] { "user_tab_columns", "all_tab_columns", "column_name" });
			put("host", new String[] { "get_host_name", "get_host_address" });
			put("name", new String[] { "instance_name", "global_name" });
			put("_", new String[] { "utl_inaddr", "sqlid_to_sqlhash" });
			put("sys", new String[] { "user_sys_privs", "role_sys_privs", "dba_sys_privs", "ctxsys", "sys_context" });
		}
	};

	/**
	 * This list mixes plain substrings and compiled patterns. For a Pattern, the lookup key is its
	 * source text, so the matching keys in INVALID_PATTERNS_LIST must keep exactly the same
	 * spelling.
	 */
	private final static List META_INVALID_PATTERNS_LIST = new ArrayList() {
		private static final long serialVersionUID = -6562225337322754128L;
		{
			add("from");
			add("select");
			add("join");
			add("by");
			add(Pattern.compile("\\s"));
			add(Pattern.compile("(select|and|or|having)"));
			add(Pattern.compile("\\|\\|"));
		}
	};

	/**
	 * These patterns run on converted text, where every whitespace run is already a single space,
	 * so one \s between words is enough.
	 */
	private final static Map INVALID_PATTERNS_LIST = new HashMap() {
		private static final long serialVersionUID = 1L;
		{
			put("from",
					new Pattern[] {
							Pattern.compile("from\\s(user|information_schema|mysql|sys)\\s?\\."),
							Pattern.compile("from\\s(dual|cols|tabs|session_roles|(dba|user|all)_(tables|views|objects|tab_columns))"),
							Pattern.compile("from\\sv\\$\\w"), Pattern.compile("from\\s(admin|root)") });
			put(
					"select",
					new Pattern[] { Pattern.compile("(join|union(\\sall)?)\\sselect[\\s\"']"), Pattern.compile("select\\stop\\s\\d+"),
							Pattern.compile("select(\\s?('[^']*'|\"[^\"]*\")\\s?|\\s[*\\d\\w]+\\s)into[\\s\"']"),
							Pattern.compile("select(\\s?('[^']*'|\"[^\"]*\")|\\s[*\\d\\w]+)") });
			put("join", new Pattern[] { Pattern.compile("(inner|cross|(left|right|full)(\\souter)?)\\sjoin[\\s\"']") });
			put("by", new Pattern[] { Pattern.compile("(group|order)\\sby[\\s\"']") });
			put("\\s", new Pattern[] { Pattern.compile("is\\s(not\\s)?null"), Pattern.compile("limit\\s\\d(\\s?,\\s?\\d)?"),
					Pattern.compile("insert\\s(into\\s)?table\\svalues"), Pattern.compile("declare\\s@\\w+\\s"),
					Pattern.compile("delete\\s(\\*\\s)?from[\\s\"']"),
					Pattern.compile("update(\\s[\\w\\d]+\\s|\\s?('[^']*'|\"[^\"]*\")\\s?)set[\\s\"']"),
					Pattern.compile("(drop|create|truncate|alter)\\s(table|database|index|cluster)") });
			put("(select|and|or|having)",
					new Pattern[] {
							Pattern.compile("(select|and|or|having)(\\s[\\d\\w]+|\\s?'[^']*'|\\s?\"[^\"]*\")\\s?((=|<|>)=?|(!|^)=|like|<>)\\s?([\\d\\w]+|'|\")"),
							Pattern.compile("([\\d\\w]+|'[^']*'|\"[^\"]*\")\\s?((=|<|>)=?|(!|^)=|like|<>)\\s?([\\d\\w]+\\s|'[^']*?'\\s?|\"[^\"]*?\"\\s?)(and|or)"),
							Pattern.compile("(and|or|not)\\s(true|false|\\d+\\s?(\\+|-|\\*|/|>>|<<)?\\s?\\d|'[^']*'|\"[^\"]*\")") });
			put("\\|\\|", new Pattern[] { Pattern.compile("\\|\\|\\s?(\\d+|'[^']*')"), Pattern.compile("(\\d+|'[^']*')\\s?\\|\\|") });
		}
	};

	/**
	 * These rules only see the value before parentheses are turned into spaces, so the call
	 * brackets are still present.
	 */
	private final static List META_INVALID_PATTERNS_WITH_BRACE_LIST = new ArrayList() {
		private static final long serialVersionUID = -5512025039751068229L;
		{
			add("");
			add(Pattern.compile("\\(.*?\\)"));
		}
	};

	private final static Map INVALID_PATTERNS_WITH_BRACE_LIST = new HashMap() {
		private static final long serialVersionUID = 1L;
		{
			put("", new Pattern[] { Pattern.compile("\\sin\\s?\\(\\s?([\\d\\w]+\\b|'[^']*'|\"[^\"]*\")(\\s?,\\s?([\\d\\w]+|'[^']*'|\"[^\"]*\"))*\\)") });
			put(
					"\\(.*?\\)",
					new Pattern[] {
							Pattern.compile("(user|data(dir|base)|version|load_file|ex(ec|ists)|convert)\\s?\\(.*?\\)"),
							Pattern.compile("(left|right|(sub)?str(ing|cmp)?|mid|(group_)?concat(_ws)?)\\s?\\(.*?\\)"),
							Pattern.compile("(cha?r|ord|(un)?hex|bin|ascii)\\s?\\(.*?\\)"),
							Pattern.compile("(first|l(ast|en)|sleep|benchmark|i(f|s)null|nvl|coalesce)\\s?\\(.*?\\)"),
							Pattern.compile("(makeversioned|xmltype|extractvalue|utl_http\\s?\\.\\s?request)\\s?\\(.*?\\)") });
		}
	};

	/**
	 * Returns false on the first rule hit, after logging the value and the rule at debug level,
	 * and returns true when nothing matches. For example, main's value becomes "aac001=1 or
	 * '1'='1'" and passes the word rules. It triggers the \s key without any detail hit, then
	 * triggers the "(select|and|or|having)" key. That key's first pattern matches "or '1'='", so
	 * the method returns false.
	 */
	public static boolean checkSqli(String in) {
		in = pre_process(in);

		String in_aftr_covrt = convert_to_space(in);

		String invalidWord = find_invalid_words(in_aftr_covrt);
		if (invalidWord != null) {
			log.debug(">>>>(SQL_INJECTION)Invalid param value(after convert-space) '" + in_aftr_covrt + "' matchs word: '" + invalidWord + "'");
			return false;
		}

		String invalidPattern = find_invalid_patterns(in_aftr_covrt);
		if (invalidPattern != null) {
			log.debug(">>>>(SQL_INJECTION)Invalid param value(after convert-space) '" + in_aftr_covrt + "' matchs pattern: '" + invalidPattern + "'");
			return false;
		}

		// This step uses in rather than in_aftr_covrt, because converting parentheses to spaces
		// would remove the brackets these rules look for.
		String invalidPatternWithBrace = find_invalid_patterns_with_brace(in);
		if (invalidPatternWithBrace != null) {
			log.debug(">>>>(SQL_INJECTION)Invalid param value '" + in + "' matchs pattern: '" + invalidPatternWithBrace + "'");
			return false;
		}

		return true;
	}

	public static String find_invalid_words(String in) {
		return find_invalid(in, META_INVALID_WORDS_LIST, INVALID_WORDS_LIST);
	}

	public static String find_invalid_patterns(String in) {
		return find_invalid(in, META_INVALID_PATTERNS_LIST, INVALID_PATTERNS_LIST);
	}

	public static String find_invalid_patterns_with_brace(String in) {
		return find_invalid(in, META_INVALID_PATTERNS_WITH_BRACE_LIST, INVALID_PATTERNS_WITH_BRACE_LIST);
	}

	/**
	 * A null value throws NullPointerException here, for both checkSqli and find_sqli.
	 */
	public static String pre_process(String in) {
		return in.trim().toLowerCase().replaceAll("\\s+", " ");
	}

	public static String convert_to_space(String in) {
		String res = in.trim();
		for (int i = 0, len = CONVERT_TO_SPACE_LIST.length; i < len; ++i) {
			res = res.replaceAll(CONVERT_TO_SPACE_LIST[i], " ");
		}
		return res.trim();
	}

	/**
	 * Runs the same pipeline as checkSqli without logging. Returns the matched substring or the
	 * regex source text, or null when the value passes.
	 */
	public static String find_sqli(String in) {
		in = pre_process(in);

		String in_aftr_covrt = convert_to_space(in);

		String invalidWord = find_invalid_words(in_aftr_covrt);
		if (invalidWord != null) {
			return invalidWord;
		}

		String invalidPattern = find_invalid_patterns(in_aftr_covrt);
		if (invalidPattern != null) {
			return invalidPattern;
		}

		String invalidPatternWithBrace = find_invalid_patterns_with_brace(in);
		if (invalidPatternWithBrace != null) {
			return invalidPatternWithBrace;
		}

		return null;
	}

	/**
	 * For each trigger in list order, a hit fetches that trigger's detail array and scans it. A
	 * trigger hit with no detail hit moves on to the next trigger instead of failing the value. A
	 * trigger with no map entry gets null, which checkObj treats as no match.
	 */
	private static String find_invalid(String in, List metaList, Map invalidList) {
		int metaLen = metaList.size();

		for (int i = 0; i < metaLen; ++i) {
			Object metaKey = metaList.get(i);
			if (checkObj(in, metaKey) != null) {
				Object invalidObj = invalidList.get(toStr(metaKey));
				Object invalid = checkObj(in, invalidObj);
				if (invalid != null) {
					return toStr(invalid);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the matching element itself, not a boolean, and arrays are scanned in order so the
	 * first hit wins. Strings use substring search and Patterns use find, so neither has to match
	 * the whole value. Any other type, including null, gives null.
	 */
	private static Object checkObj(String in, Object o) {
		if (o instanceof Pattern[]) {
			for (int i = 0, len = ((Pattern[]) o).length; i < len; ++i) {
				Pattern pattern = ((Pattern[]) o)[i];
				if (pattern.matcher(in).find()) {
					return pattern;
				}
			}
			return null;
		} else if (o instanceof String[]) {
			for (int i = 0, len = ((String[]) o).length; i < len; ++i) {
				String str = ((String[]) o)[i];
				if (in.indexOf(str) >= 0) {
					return str;
				}
			}
			return null;
		} else if (o instanceof String) {
			if (in.indexOf((String) o) >= 0) {
				return o;
			}
		} else if (o instanceof Pattern) {
			if (((Pattern) o).matcher(in).find()) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Turns a match back into text for both map lookup and logging: a Pattern gives its source
	 * regex, and anything else is cast to String.
	 */
	private static String toStr(Object o) {
		if (o instanceof Pattern)
			return ((Pattern) o).pattern();
		else
			return (String) o;
	}

	public static void main(String[] args) {
		System.out.println(SqlFiltUtil.checkSqli("AAC001=1 or '1'='1'"));
	}
}
