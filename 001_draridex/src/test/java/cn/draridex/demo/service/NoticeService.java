package cn.draridex.demo.service;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Service;

/** Gives a marquee message of type 2 its values from the input parameters. */
@Service("noticeService")
public class NoticeService {

	public Map<String, Object> notice(Map<String, Object> in) {
		return Collections.<String, Object>singletonMap("TODO", Integer.parseInt((String) in.get("N")) * 2);
	}
}
