/*
 * Matches a dotted address against a list of dotted patterns, one segment at a time.
 */
package cn.draridex.framework.util;

/**
 * IP白名单校验
 */
public class IPWhiteListUtil {

	/**
	 * IP是否在白名单内：白名单各项以逗号或分号分隔，每项为一个IP，某一段可为*（匹配该段任意值），如192.168.1.*
	 */
	public static boolean checkLoginIP(String ip, String whiteList) {
		if (Util.isEmpty(ip) || Util.isEmpty(whiteList)) {
			return false;
		}
		String[] ipSegs = ip.trim().split("\\.");
		// An empty item from a doubled separator is a single empty segment, so it never matches a
		// four-part address.
		for (String item : whiteList.split("[,;]")) {
			String[] segs = item.trim().split("\\.");
			// Segment counts must agree, so a three-part pattern never matches a four-part
			// address.
			if (segs.length != ipSegs.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < segs.length && match; i++) {
				// Only a whole segment "*" is a wildcard; "1*" is compared literally.
				match = "*".equals(segs[i]) || segs[i].equals(ipSegs[i]);
			}
			if (match) {
				return true;
			}
		}
		return false;
	}
}
