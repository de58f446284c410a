/*
 * Parses JSON answers with Gson into maps and lists, where untyped numbers become doubles, and
 * walks them by dotted paths.
 */
package cn.draridex.test;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/** Reads a JSON answer and walks it by keys and list indexes. */
public class Json {

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(String json) {
		return new Gson().fromJson(json, Map.class);
	}

	/** path like "datas.dict.AAC004.0.code" */
	public static Object at(Object json, String path) {
		Object node = json instanceof String ? parse((String) json) : json;
		// Each key is read by the node's type: a list index for a list, a map key otherwise, so
		// "0101" stays a key. A path through a scalar or a missing key gives null.
		for (String key : path.split("\\.")) {
			if (node instanceof List) {
				node = ((List<?>) node).get(Integer.parseInt(key));
			} else if (node instanceof Map) {
				node = ((Map<?, ?>) node).get(key);
			} else {
				return null;
			}
		}
		return node;
	}

	public static String quote(String s) {
		return new Gson().toJson(s);
	}
}
